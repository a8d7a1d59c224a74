package com.sap.sports.teamone.v2.ui.compose.eventList.items;

/**
 * Holds the composable lambda singleton of the empty-today event list item.
 */
public abstract class EventListItemEmptyTodayComposables {

    public static final androidx.compose.runtime.internal.a_2 eventListItemEmptyTodayLambda =
            new androidx.compose.runtime.internal.a_2(
                    -1977107740,
                    ComposableSingletons$EventListItemEmptyTodayKt$lambda_1$1.INSTANCE,
                    false);
}
