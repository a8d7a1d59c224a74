/*
 * Records a CoordinatorLayout's styleable attribute data through the platform View call, passing a
 * fixed default style attribute and 0 as the default style resource.
 */
package com.sap.sports.teamone.v2.application;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class CoordinatorStyleHelper
{
	public static void saveStyleableAttributes(final CoordinatorLayout coordinatorLayout, final Context context, final int[] array, final AttributeSet set, final TypedArray typedArray) {
        coordinatorLayout.saveAttributeDataForStyleable(context, array, set, typedArray, 2130968934, 0);
    }
}
