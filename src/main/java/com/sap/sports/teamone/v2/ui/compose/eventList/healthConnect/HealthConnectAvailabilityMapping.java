/*
 * Builds an array once, at class load, indexed by HealthConnectAvailability ordinal, holding 1, 2
 * and 3 for the three named constants; every other slot stays 0.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect;

import com.sap.sports.teamone.v2.healthConnect.HealthConnectAvailability;

/**
 * Switch mapping from HealthConnect availability ordinals to case indices.
 */
public abstract class HealthConnectAvailabilityMapping {

  public static final int[] $SwitchMap$com$sap$sports$teamone$v2$healthConnect$HealthConnectAvailability;

  static {
    int[] ordinals = new int[HealthConnectAvailability.values().length];
    // A constant missing at run time throws NoSuchFieldError; the catch leaves its slot at 0.
    try {
      ordinals[HealthConnectAvailability.INSTALLED.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      ordinals[HealthConnectAvailability.NOT_INSTALLED.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      ordinals[HealthConnectAvailability.NOT_SUPPORTED.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    $SwitchMap$com$sap$sports$teamone$v2$healthConnect$HealthConnectAvailability = ordinals;
  }
}
