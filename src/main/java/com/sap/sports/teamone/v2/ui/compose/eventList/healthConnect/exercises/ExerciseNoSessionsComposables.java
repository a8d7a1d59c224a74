package com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect.exercises;

/**
 * Holds the composable lambda singleton shown when there are no exercise sessions.
 */
public abstract class ExerciseNoSessionsComposables {

    public static final androidx.compose.runtime.internal.a_2 exerciseNoSessionsLambda =
            new androidx.compose.runtime.internal.a_2(
                    -586078760,
                    ComposableSingletons$ExerciseNoSessionsKt$lambda_1$1.INSTANCE,
                    false);
}
