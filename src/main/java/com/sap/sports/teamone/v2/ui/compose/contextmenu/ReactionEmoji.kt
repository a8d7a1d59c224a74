/*
 * Draws one emoji of the reaction menu as tappable text, with a tinted triangle behind it when the
 * emoji is the chosen one. Both layers align to the top centre of one Box, so the marker and the
 * emoji overlap. Tapping the emoji runs onClick with an unbounded ripple.
 */
package com.sap.sports.teamone.v2.ui.compose.contextmenu

import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import com.sap.sports.teamone.R

/**
 * One reaction emoji of the reaction menu; the reaction the user has already chosen is marked.
 */
@Composable
fun ReactionEmoji(
    emoji: String,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    // Children drawn later lie on top, so the emoji text covers the triangle.
    Box {
        if (isSelected) {
            // On every composition where isSelected is true, the triangle drawable is loaded,
            // tinted grey_90 and turned into a bitmap.
            Image(
                bitmap = AppCompatResources.getDrawable(LocalContext.current, R.drawable.triangle)!!.apply {
                    setTint(colorResource(R.color.grey_90).toArgb())
                }.toBitmap().asImageBitmap(),
                contentDescription = "",
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 1.dp),
                contentScale = ContentScale.Fit,
            )
        }
        // The remembered interaction source survives recomposition, so the ripple keeps its state
        // between passes. bounded = false with a 30dp radius lets the ripple spread past the
        // emoji's bounds. The 4dp horizontal padding widens the tappable area.
        Text(
            text = emoji,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(horizontal = 4.dp)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = ripple(bounded = false, radius = 30.dp),
                    onClick = onClick,
                ),
            style = MaterialTheme.typography.h5,
        )
    }
}
