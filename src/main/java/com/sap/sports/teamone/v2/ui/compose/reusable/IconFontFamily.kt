/*
 * Wraps IconFactory's shared icon typeface in a Compose FontFamily for drawing glyph icons as
 * text.
 */
package com.sap.sports.teamone.v2.ui.compose.reusable

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontFamily

import app.util2.IconFactory

/**
 * The icon font (assets/fonts/sap-sports.ttf, loaded once by IconFactory) as a Compose font
 * family, for glyphs from IconFactory.getIconChar.
 */
@Composable
fun iconFontFamily(): FontFamily {
    val typeface = IconFactory.getIconTypeface()
    // Keying remember on the typeface builds the FontFamily once per call site and rebuilds it
    // only when IconFactory returns a different typeface object.
    return remember(typeface) { FontFamily(typeface) }
}
