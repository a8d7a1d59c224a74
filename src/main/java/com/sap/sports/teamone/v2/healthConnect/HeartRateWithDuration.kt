/*
 * Holds one constant-bpm heart rate segment and how long it lasted.
 */
package com.sap.sports.teamone.v2.healthConnect

import java.time.Duration

data class HeartRateWithDuration(val bpm: Double, val duration: Duration)
