package com.sap.sports.teamone.v2.ui.compose.eventList.createItem;

/**
 * Holds the composable lambda singleton of the create item button.
 */
public abstract class CreateItemFabComposables {

    public static final androidx.compose.runtime.internal.a_2 createItemFabLambda =
            new androidx.compose.runtime.internal.a_2(
                    -1270906479,
                    ComposableSingletons$CreateItemFabKt$lambda_1$1.INSTANCE,
                    false);
}
