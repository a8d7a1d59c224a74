/*
 * Shows heart-rate zone data in a modal dialog. ExerciseHeartRateZones opens a dialog only when
 * given exactly five zones and places a label column beside HeartRateZoneChart. The chart fills a
 * 380dp row with three parts: captions pinned to the top and bottom, a dashed gradient line drawn
 * by VerticalDivider, and a column of zone upper values. The composables keep no state of their
 * own; the dialog stays up while the caller composes it, and back press or an outside tap calls
 * onDismiss.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect.heartRateZones

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.sap.sports.teamone.R
import com.sap.sports.teamone.v2.healthConnect.HeartRateZone

/**
 * Any list size other than five composes nothing, so no dialog appears and onDismiss is never
 * called.
 */
@Composable
fun ExerciseHeartRateZones(
    modifier: Modifier = Modifier,
    heartRateZones: List<HeartRateZone>,
    onDismiss: () -> Unit
) {
    // The dialog is only shown for a complete set of five zones
    if (heartRateZones.size == 5) {
        // The color is read once here and shared by all three Text calls inside the dialog.
        val textColor = colorResource(id = R.color.text)
        Dialog(
            onDismissRequest = { onDismiss() },
            properties = remember {
                // Inside remember, the properties object is built on first composition and reused
                // on recompositions.
                DialogProperties(
                    usePlatformDefaultWidth = true,
                    dismissOnBackPress = true,
                    dismissOnClickOutside = true
                )
            }
        ) {
            Column(
                modifier = modifier.background(colorResource(id = R.color.text_on_primary), shape = RoundedCornerShape(8.dp)).padding(vertical = 8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    stringResource(id = R.string.heart_rate_zones),
                    modifier = modifier.padding(vertical = 10.dp),
                    color = textColor,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.body2
                )
                // The row takes 80% of the dialog width; its first column has weight 1f and the
                // chart takes the rest.
                Row(modifier.fillMaxWidth(0.8f).padding(horizontal = 12.dp, vertical = 16.dp).height(380.dp)) {
                    Column(modifier.fillMaxHeight().weight(1f)) {
                        Text(
                            stringResource(id = R.string.heart_rate_zones),
                            modifier = modifier.align(Alignment.CenterHorizontally).padding(bottom = 10.dp),
                            color = textColor,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.body2.copy(lineHeight = 3.em),
                        )
                        Text(
                            stringResource(id = R.string.time_in_zone),
                            modifier = modifier.align(Alignment.CenterHorizontally).padding(top = 10.dp),
                            color = textColor,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.body2.copy(lineHeight = 3.em),
                        )
                    }
                    // The chart sits inside a row fixed at 380dp high, matching the height the
                    // chart itself asks for.
                    HeartRateZoneChart(
                        heartRateZones = heartRateZones
                    )
                }
            }
        }
    }
}

/**
 * Draws a 380dp row of three children: a caption box and the value column, each with weight 1f,
 * and a fixed 20dp divider between them, all separated by 36dp gaps.
 */
@Composable
fun HeartRateZoneChart(heartRateZones: List<HeartRateZone>) {
    val textColor = colorResource(id = R.color.text)
    Row(
        Modifier.fillMaxWidth().height(380.dp),
        horizontalArrangement = Arrangement.spacedBy(36.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The two captions are pinned to the box's top and bottom edges, so the space between them
        // stays empty.
        Box(Modifier.height(380.dp).weight(1f)) {
            Text(
                stringResource(id = R.string.heart_rate_chart_bpm),
                modifier = Modifier.align(Alignment.TopCenter).padding(top = 10.dp),
                color = textColor,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.subtitle1,
            )
            Text(
                stringResource(id = R.string.time_in_zone),
                modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 10.dp),
                color = textColor,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.subtitle1,
            )
        }
        // The gradient runs from light gray at the top to red at the bottom of the 380dp canvas,
        // so lower positions are drawn redder.
        VerticalDivider(
            modifier = Modifier.width(20.dp).height(380.dp),
            color = Brush.verticalGradient(
                colors = listOf(
                    Color.LightGray,
                    Color.Red
                )
            )
        )
        // The 80dp vertical padding leaves 220dp for labels, and SpaceBetween puts the first label
        // at the top of that space and the last at the bottom.
        Column(
            Modifier.height(380.dp).padding(vertical = 80.dp).padding(start = 12.dp).weight(1f),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The first zone has no upper bound label
            heartRateZones.forEachIndexed { index, heartRateZone ->
                if (index > 0) {
                    // With five zones, indices 1 to 4 give four labels; toInt truncates, so a
                    // highValue of 142.7 is shown as 142.
                    Text(
                        heartRateZone.highValue.toInt().toString(),
                        color = textColor,
                        style = MaterialTheme.typography.h6,
                    )
                }
            }
        }
    }
}

/**
 * dividerWidth and dividerHeight are in pixels: one is the stroke width, the other is used for
 * both the dash and the gap length.
 */
@Composable
fun VerticalDivider(
    modifier: Modifier = Modifier,
    color: Brush,
    dividerWidth: Float = 1f,
    dividerHeight: Float = 12f
) {
    Canvas(modifier = modifier) {
        // x = 14f is a pixel offset, not dp, so the line's place inside the 20dp canvas changes
        // with screen density; the defaults give 12px dashes with 12px gaps at 1px stroke.
        drawLine(
            brush = color,
            start = Offset(x = 14f, y = 0f),
            end = Offset(x = 14f, y = size.height),
            strokeWidth = dividerWidth,
            pathEffect = PathEffect.dashPathEffect(intervals = floatArrayOf(dividerHeight, dividerHeight), 0f)
        )
    }
}
