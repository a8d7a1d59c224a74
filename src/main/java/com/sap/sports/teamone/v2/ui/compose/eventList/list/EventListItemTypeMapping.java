/*
 * Builds an array once, at class load, indexed by EventListItemType ordinal, mapping the six named
 * constants to 1 through 6 in the listed order, so EMPTY_TODAY reads 6 wherever the enum places
 * it.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.list;

import com.sap.sports.teamone.v2.eventList.enums.EventListItemType;

/**
 * Switch mapping from event list item type ordinals to case indices.
 */
public abstract class EventListItemTypeMapping {

    public static final int[] $SwitchMap$com$sap$sports$teamone$v2$eventList$enums$EventListItemType;

    static {
        // Sized from values(), so the ordinal of any constant, named here or not, is a valid
        // index; unnamed or missing constants read 0.
        int[] ordinals = new int[EventListItemType.values().length];
        try {
            ordinals[EventListItemType.ALL_DAY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[EventListItemType.BIRTHDAY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[EventListItemType.CROSS_DAY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[EventListItemType.CROSS_ALL_DAY.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[EventListItemType.SINGLE_DAY.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[EventListItemType.EMPTY_TODAY.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$sap$sports$teamone$v2$eventList$enums$EventListItemType = ordinals;
    }
}
