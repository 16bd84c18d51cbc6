package com.alvotia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun ClanRow(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable RowScope.() -> Unit
) {
    val shape = RoundedCornerShape(10.dp)
    // Clip comes before background and clickable so the fill and press ripple follow the rounded
    // corners. Padding comes last so the whole padded area responds to taps. Without onClick the
    // row is not clickable.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Color(0xFF2E2216))
            .border(1.dp, Color(0xFF5A4326), shape)
            .then(if (onClick != null) Modifier.clickable { onClick() } else Modifier)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        content = content
    )
}

@Composable
fun GameTextArea(
    value: String,
    onChange: (String) -> Unit,
    label: String,
    minLines: Int = 6,
    maxChars: Int = 1000
) {
    val borderColor = Color(0xFF8A6A3A)
    val shape = RoundedCornerShape(10.dp)
    // Outer height grows by 24.dp per line plus 24.dp, so the default 6 lines give 168.dp. The
    // inner field takes 20.dp less, matching the 10.dp top and bottom padding, which gives 148.dp.
    val minHeight = (minLines * 24 + 24).dp
    val brush = Brush.verticalGradient(listOf(Color(0xFF120C07), Color(0xFF2A1E13)))
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = minHeight)
            .clip(shape)
            .background(brush)
            .border(2.dp, borderColor, shape)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The label acts as a placeholder while nothing has been typed.
        if (value.isEmpty()) Text(label, color = Color(0xFF9A8A6C), fontSize = 16.sp)
        // Typed or pasted text is cut to the first maxChars characters before onChange receives
        // it. The field is drawn after the placeholder, so it sits on top of it.
        BasicTextField(
            value = value,
            onValueChange = { v -> onChange(v.take(maxChars)) },
            textStyle = TextStyle(color = Color(0xFFFFF1C8), fontSize = 16.sp, lineHeight = 22.sp),
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.Sentences,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Default
            ),
            cursorBrush = SolidColor(Color(0xFFF0C050)),
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = minHeight - 20.dp),
            minLines = minLines
        )
    }
    // The counter sits below the box and counts String.length, the same UTF-16 units that take()
    // cuts by.
    Text(
        "${value.length}/$maxChars",
        color = C.muted,
        fontSize = 12.sp
    )
}

@Composable
fun ClanHint(t: String) {
    Text(t, color = C.muted, fontSize = 13.sp, lineHeight = 18.sp)
}
