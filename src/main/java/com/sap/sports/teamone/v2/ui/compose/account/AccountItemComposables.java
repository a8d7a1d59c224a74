package com.sap.sports.teamone.v2.ui.compose.account;

/**
 * Holds the composable lambda singleton of the account item.
 */
public abstract class AccountItemComposables {

    /**
     * Shared singleton built once per class load; the integer key must stay stable for this lambda
     * across recompositions.
     */
    public static final androidx.compose.runtime.internal.a_2 accountItemLambda =
            new androidx.compose.runtime.internal.a_2(
                    -1966400988,
                    ComposableSingletons$AccountItemKt$lambda_1$1.INSTANCE,
                    false);
}
