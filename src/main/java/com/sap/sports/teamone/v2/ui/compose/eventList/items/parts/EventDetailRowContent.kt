package com.sap.sports.teamone.v2.ui.compose.eventList.items.parts

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle

// Calls EventDetailRow again with the same arguments when its scope recomposes.
@Composable
internal fun RecomposeEventDetailRow(
    text: String,
    textColor: Color,
    isClickable: Boolean,
    showIcon: Boolean,
    textStyle: TextStyle?
) {
    // Every argument is passed through by name; a null textStyle reaches
    // EventDetailRow as TextStyle.Default.
    EventDetailRow(
        text = text,
        textColor = textColor,
        isClickable = isClickable,
        showIcon = showIcon,
        textStyle = textStyle ?: TextStyle.Default,
    )
}
