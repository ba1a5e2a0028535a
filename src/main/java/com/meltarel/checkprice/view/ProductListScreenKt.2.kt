package com.meltarel.checkprice.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meltarel.checkprice.model.LocalMoney
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpSpace

// A row with a check icon followed by a bold heading and optional body text.
@Composable
private fun Tip(head: String, body: String) {
    val money = LocalMoney.current
    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(CpSpace.m),
    ) {
        // The 22dp icon matches the 22sp line height at default font scale, so with top alignment
        // it lines up with the first line of text. It has no content description because the text
        // beside it carries the meaning.
        Icon(
            Icons.Outlined.Check,
            contentDescription = null,
            tint = Cp.colors.good,
            modifier = Modifier.size(22.dp),
        )
        Text(
            text = buildAnnotatedString {
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(head) }
                // The space is added only with a body, so an empty body leaves no trailing space
                // after the heading.
                if (body.isNotEmpty()) append(" $body")
            },
            style = Cp.type.body.copy(lineHeight = 22.sp),
            color = Cp.colors.ink,
        )
    }
}
