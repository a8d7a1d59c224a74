/*
 * Draws a full-width separator for a lazy list item: a thin grey divider inside a shadowed box,
 * with 12 dp of padding above it and a 12 dp spacer below, so each item adds 24 dp of vertical
 * space plus the divider.
 */
package com.sap.sports.teamone.v2.ui.compose.infocard

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.sap.sports.teamone.R

/**
 * The LazyItemScope receiver means this content can only be emitted as an item of a lazy list.
 */
internal val PersonDetailsCardLambda3: @Composable LazyItemScope.() -> Unit = {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 12.dp)
    ) {
        // The 2 dp shadow gives the divider a slight lift, with the fiori_background_color
        // resource as its spot colour.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(elevation = 2.dp, spotColor = colorResource(R.color.fiori_background_color))
        ) {
            // At 0.5 dp, the line is half a density-independent pixel thick.
            Divider(
                modifier = Modifier
                    .fillMaxWidth(),
                color = colorResource(R.color.mdm_divider_grey),
                thickness = 0.5.dp
            )
        }
    }
    Spacer(modifier = Modifier.height(12.dp))
}
