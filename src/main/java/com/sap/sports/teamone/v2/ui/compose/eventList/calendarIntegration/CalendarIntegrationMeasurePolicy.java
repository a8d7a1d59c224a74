/*
 * Measures a constraint-based layout and picks one of three placement objects by the integer in
 * $optionRadius. Each case runs the same steps: read $startState, call $measureScope.f with the
 * constraints, layout direction, $constraintSet, measurables and a fresh map, then read $endState.
 * The packed size from f is split into width and height and passed to G_2.C with the placement
 * object. That placement object receives the same $measureScope, measurables and map that the
 * measuring call used.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.calendarIntegration;

import androidx.compose.runtime.Y_2;
import androidx.compose.ui.layout.E_2;
import androidx.compose.ui.layout.F_2;
import androidx.compose.ui.layout.G_2;
import androidx.compose.ui.unit.LayoutDirection;
import androidx.constraintlayout.compose.h;
import androidx.constraintlayout.compose.j_2;

import com.sap.sports.teamone.v2.ui.compose.eventList.createItem.CreateItemControlKt$CreateItemControl$$inlined$ConstraintLayout$2$1;
import com.sap.sports.teamone.v2.ui.compose.eventList.healthConnect.exercises.ExerciseSessionListHeaderKt$ExerciseSessionListHeader$$inlined$ConstraintLayout$2$1;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Constraint layout measure policy shared by several screens; the variant selects the placement block.
 */
public final class CalendarIntegrationMeasurePolicy implements E_2 {
  public final h $constraintSet;

  public final Y_2 $endState;

  public final j_2 $measureScope;

  /**
   * Used only as a variant selector: 0 picks the EventListCalendarDialogContent placement, 1 picks
   * the CreateItemControl placement, and any other value picks the ExerciseSessionListHeader
   * placement.
   */
  public final int $optionRadius;

  public final Y_2 $startState;

  public CalendarIntegrationMeasurePolicy(Y_2 $startState,
      j_2 $measureScope, h $constraintSet, Y_2 $endState, int $optionRadius) {
    this.$optionRadius = $optionRadius;
    this.$startState = $startState;
    this.$measureScope = $measureScope;
    this.$constraintSet = $constraintSet;
    this.$endState = $endState;
  }

  @Override
  public final F_2 d(G_2 $this$Layout, List measurables,
      long constraints) {
    // width and height of the measured layout are packed into the upper and lower 32 bits
    switch ($optionRadius) {
      case 0:
        {
          // A new map is made on every call to d, so nothing carries over between passes, and this
          // same instance goes to both f and the placement object.
          LinkedHashMap tasks = new LinkedHashMap<>();
          $startState.getValue();
          LayoutDirection layoutDirection = $this$Layout.getLayoutDirection();
          h constraintSet = this.$constraintSet;
          long layoutSize = $measureScope.f(constraints, layoutDirection,
              constraintSet, measurables, tasks);
          $endState.getValue();
          // For example, a packed size of 0x00000064000000C8 gives width 100 from the upper half
          // and height 200 from the lower half.
          return G_2.C(
              $this$Layout,
              (int) (layoutSize >> 32),
              (int) (layoutSize & 0xffffffffL),
              new EventListCalendarDialogKt$EventListCalendarDialogContent$1$invoke$$inlined$ConstraintLayout$2$1($measureScope, measurables, tasks)
          );
        }
      case 1:
        {
          LinkedHashMap tasks = new LinkedHashMap<>();
          $startState.getValue();
          LayoutDirection layoutDirection = $this$Layout.getLayoutDirection();
          h constraintSet = this.$constraintSet;
          long layoutSize = $measureScope.f(constraints, layoutDirection,
              constraintSet, measurables, tasks);
          $endState.getValue();
          return G_2.C(
              $this$Layout,
              (int) (layoutSize >> 32),
              (int) (layoutSize & 0xffffffffL),
              new CreateItemControlKt$CreateItemControl$$inlined$ConstraintLayout$2$1($measureScope, measurables, tasks)
          );
        }
      // Every value other than 0 or 1, including negatives, lands here.
      default:
        {
          LinkedHashMap tasks = new LinkedHashMap<>();
          $startState.getValue();
          LayoutDirection layoutDirection = $this$Layout.getLayoutDirection();
          h constraintSet = this.$constraintSet;
          long layoutSize = $measureScope.f(constraints, layoutDirection,
              constraintSet, measurables, tasks);
          $endState.getValue();
          return G_2.C(
              $this$Layout,
              (int) (layoutSize >> 32),
              (int) (layoutSize & 0xffffffffL),
              new ExerciseSessionListHeaderKt$ExerciseSessionListHeader$$inlined$ConstraintLayout$2$1($measureScope, measurables, tasks)
          );
        }
    }
  }
}
