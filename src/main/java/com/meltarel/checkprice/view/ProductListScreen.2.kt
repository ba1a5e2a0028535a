package com.meltarel.checkprice.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meltarel.checkprice.model.LocalMoney
import com.meltarel.checkprice.view.components.CpIconButton
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.strings

// Search bar with back, search field, clear and scan controls.
@Composable
private fun SearchBar(
    query: String,
    onQuery: (String) -> Unit,
    strong: Boolean,
    focusRequester: FocusRequester,
    onBack: () -> Unit,
    onScan: () -> Unit,
    onSearch: () -> Unit,
) {
    val c = Cp.colors
    val money = LocalMoney.current
    // The field gets a thicker ink ring when strong or focused.
    var focused by remember { mutableStateOf(false) }
    // statusBarsPadding keeps the bar below the system status bar.
    Row(
        Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(start = 4.dp, top = 12.dp, end = 8.dp, bottom = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CpIconButton(Icons.AutoMirrored.Outlined.ArrowBack, strings.backContentDescription, onBack)
        // RoundedCornerShape(50) is a 50% radius, giving a pill shape; the same shape is used for
        // both the clip and the border so they line up.
        Box(
            Modifier
                .weight(1f)
                .heightIn(min = 52.dp)
                .clip(RoundedCornerShape(50))
                .background(c.surface)
                .border(
                    if (strong || focused) 2.dp else 1.dp,
                    if (strong || focused) c.ink else c.line,
                    RoundedCornerShape(50),
                ),
            contentAlignment = Alignment.CenterStart,
        ) {
            // End padding grows from 20.dp to 52.dp while there is text, so typed characters stop
            // short of the clear button, which is overlaid on the field's right end in the same
            // Box.
            BasicTextField(
                value = query,
                onValueChange = onQuery,
                textStyle = Cp.type.body.copy(color = c.ink, fontSize = 17.sp),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { onSearch() }),
                singleLine = true,
                cursorBrush = SolidColor(c.ink),
                decorationBox = { inner ->
                    if (query.isEmpty()) {
                        // The placeholder is drawn before inner(), so the cursor sits over it, and
                        // it shows only while query is empty.
                        Text(
                            strings.productNamePlaceholder,
                            color = c.muted,
                            style = Cp.type.titleS.copy(fontWeight = FontWeight.Normal),
                        )
                    }
                    inner()
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focusRequester)
                    .onFocusChanged { focused = it.isFocused }
                    .semantics { contentDescription = strings.searchFieldLabel }
                    .padding(start = 20.dp, end = if (query.isEmpty()) 20.dp else 52.dp, top = 0.dp, bottom = 0.dp),
            )
            // Clear button, shown once there is text.
            if (query.isNotEmpty()) {
                // Aligned CenterEnd so it sits over the right end of the field, in the space the
                // field's extra end padding keeps clear.
                CpIconButton(
                    Icons.Outlined.Close,
                    strings.clearSearch,
                    {
                        // The text is hoisted, so clearing goes through onQuery; the field only
                        // shows what the caller passes back as query.
                        onQuery("")
                        // Clearing hands focus back to the field so the user can type a new query
                        // straight away.
                        focusRequester.requestFocus()
                    },
                    Modifier.align(Alignment.CenterEnd),
                    tint = c.muted,
                )
            }
        }
        // Camera scanner
        CpIconButton(Icons.Outlined.QrCodeScanner, strings.cameraHintText, onScan)
    }
}
