package com.meltarel.checkprice.view.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpRadius
import com.meltarel.checkprice.view.ui.theme.CpSpace
import com.meltarel.checkprice.view.ui.theme.limeInk

/**
 * 앱 전용 다이얼로그 뼈대 — 아이콘 배지 + 제목 + 본문 + 슬롯 + 선택형 액션 버튼 행을 품는다. 슬롯([content])은 본문 아래에
 * 호출부가 텍스트 외 콘텐츠를 담을 때 쓴다. 액션은 [confirmText]/[dismissText]가 모두 없으면 버튼 행 자체를 숨긴다.
 * [dismissible]을 false로 두면 백키와 바깥 영역 탭으로 닫히지 않는다. [confirmKind]는 확인 버튼의 톤을 정한다.
 *
 * @param title 다이얼로그 제목(접근성: heading).
 * @param text 본문(있으면 표시). null이면 본문을 그리지 않는다.
 * @param onDismiss 닫힘 콜백(취소 버튼 + 백키 + 바깥 영역 탭).
 * @param confirmText 확인 버튼 라벨 — null이면 확인 버튼을 그리지 않는다.
 * @param onConfirm 확인 버튼 탭 콜백.
 * @param dismissText 취소 버튼 라벨 — null이면 취소 버튼을 그리지 않는다. [confirmText]와 둘 다 null이면 버튼 행을 생략한다.
 * @param icon 제목 위 아이콘 배지 — null이면 아이콘 없이 텍스트만.
 * @param dismissible 백키/바깥 영역 탭 닫힘 허용 여부 — 기본 true.
 * @param confirmKind 확인 버튼 톤 — 기본 [CpButtonKind.Primary].
 * @param content 본문 아래·버튼 행 위 슬롯 — 기본은 비어 있다.
 */
@Composable
fun CpDialog(
    title: String,
    text: String?,
    onDismiss: () -> Unit,
    confirmText: String?,
    onConfirm: () -> Unit,
    dismissText: String? = null,
    icon: ImageVector? = null,
    dismissible: Boolean = true,
    confirmKind: CpButtonKind = CpButtonKind.Primary,
    content: @Composable () -> Unit = {},
) {
    val c = Cp.colors
    // Back press and outside taps close the dialog only when dismissible is true. The cancel
    // button calls onDismiss directly, so it still closes the dialog when dismissible is false.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = dismissible,
            dismissOnClickOutside = dismissible,
        ),
    ) {
        // The clip comes before the background so the surface gets rounded corners, and the
        // padding comes after it so the inset stays inside the surface colour.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(CpRadius.sheet))
                .background(c.surface)
                .padding(CpSpace.xxl),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            if (icon != null) {
                Box(
                    modifier = Modifier
                        .size(56.dp)
                        .clip(RoundedCornerShape(CpRadius.card))
                        .background(c.lime),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        modifier = Modifier.size(28.dp),
                        tint = limeInk,
                    )
                }
            }
            Text(
                text = title,
                modifier = Modifier.semantics { heading() },
                color = c.ink,
                style = Cp.type.title,
            )
            // A null body is skipped, and an empty string still takes a slot.
            if (text != null) {
                Text(
                    text = text,
                    color = c.muted,
                    style = Cp.type.body,
                )
            }
            // With the default empty slot nothing is emitted, so spacedBy adds no extra gap here.
            content()
            // dismissText/confirmText 둘 다 null이면 버튼 행 자체를 생략한다.
            if (confirmText != null || dismissText != null) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = CpSpace.xs),
                    horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.End),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The cancel button comes first and the End arrangement packs both buttons to
                    // the right, so the confirm button always sits rightmost. A lone button also
                    // sits at the right edge.
                    if (dismissText != null) {
                        CpButton(
                            text = dismissText,
                            onClick = onDismiss,
                            kind = CpButtonKind.Text,
                        )
                    }
                    if (confirmText != null) {
                        CpButton(
                            text = confirmText,
                            onClick = onConfirm,
                            kind = confirmKind,
                            compact = true,
                        )
                    }
                }
            }
        }
    }
}
