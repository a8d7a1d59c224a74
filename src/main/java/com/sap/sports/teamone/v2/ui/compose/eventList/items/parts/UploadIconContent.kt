/*
 * Shows an upload status as one icon-font glyph. When isUploaded is true, it draws a cloud-check
 * glyph in one color resource; otherwise it draws a cloud-upload glyph in a warning color.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.items.parts

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import com.sap.sports.teamone.R
import com.sap.sports.teamone.v2.ui.compose.reusable.iconFontFamily
import app.util2.IconFactory

@Composable
fun EventDetailUploadIcon(isUploaded: Boolean) {
    // The glyph and the tint are chosen from the same flag, so they always change together.
    val iconCharString = if (isUploaded) {
        IconFactory.getIconChar("icon-cloud-check")
    } else {
        IconFactory.getIconChar("icon-cloud-upload")
    }
    // The glyph is only drawn correctly in this font, so fontFamily must stay iconFontFamily().
    val sportsFont = iconFontFamily()

    val tintColor = if (isUploaded) {
        colorResource(id = R.color.secondary2)
    } else {
        colorResource(id = R.color.warning6)
    }
    // The h6 style supplies the size, while the explicit color and fontFamily arguments take
    // precedence over the style.
    Text(
        text = iconCharString,
        color = tintColor,
        fontFamily = sportsFont,
        style = MaterialTheme.typography.h6,
    )
}
