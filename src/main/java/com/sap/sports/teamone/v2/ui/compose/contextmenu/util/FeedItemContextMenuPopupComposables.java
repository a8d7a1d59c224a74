package com.sap.sports.teamone.v2.ui.compose.contextmenu.util;

/**
 * Holds the composable lambda singleton of the feed item context menu popup.
 */
public abstract class FeedItemContextMenuPopupComposables {

    /**
     * Static so every popup reuses one lambda instance rather than allocating per composition.
     */
    public static final androidx.compose.runtime.internal.a_2 feedItemContextMenuPopupLambda =
            new androidx.compose.runtime.internal.a_2(
                    -400629671,
                    ComposableSingletons$FeedItemContextMenuPopupKt$lambda_1$1.INSTANCE,
                    false);
}
