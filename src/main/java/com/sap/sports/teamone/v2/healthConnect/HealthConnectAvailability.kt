/*
 * Three-way result of checking whether Health Connect can be used on this device.
 */
package com.sap.sports.teamone.v2.healthConnect

/**
 * Whether the Health Connect app can be used on this device: installed, installable (Android 8.1
 * or later) but not installed, or not supported.
 */
enum class HealthConnectAvailability {
    INSTALLED,
    NOT_INSTALLED,
    NOT_SUPPORTED
}
