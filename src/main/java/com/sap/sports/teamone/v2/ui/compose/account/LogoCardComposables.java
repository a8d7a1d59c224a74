package com.sap.sports.teamone.v2.ui.compose.account;

/**
 * Holds the composable lambda singleton of the logo card.
 */
public abstract class LogoCardComposables {

    /**
     * Built once at class load and reused by every logo card.
     */
    public static final androidx.compose.runtime.internal.a_2 logoCardLambda =
            new androidx.compose.runtime.internal.a_2(
                    -1748299729,
                    ComposableSingletons$LogoCardKt$lambda_1$1.INSTANCE,
                    false);
}
