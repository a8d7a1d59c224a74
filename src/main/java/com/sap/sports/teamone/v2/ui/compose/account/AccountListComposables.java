/*
 * Two static fields are each created once, when the class loads, from a fixed integer key, a
 * shared INSTANCE and false, so every reader gets the same object.
 */
package com.sap.sports.teamone.v2.ui.compose.account;

/**
 * Holds the composable lambda singletons of the account list.
 */
public abstract class AccountListComposables {

    public static final androidx.compose.runtime.internal.a_2 accountListLambda =
            new androidx.compose.runtime.internal.a_2(
                    -560210540,
                    ComposableSingletons$AccountListKt$lambda_1$1.INSTANCE,
                    false);

    /**
     * Differs from the first field only in its key and in using the lambda_2 INSTANCE.
     */
    public static final androidx.compose.runtime.internal.a_2 accountListLambda2 =
            new androidx.compose.runtime.internal.a_2(
                    421943559,
                    ComposableSingletons$AccountListKt$lambda_2$1.INSTANCE,
                    false);
}
