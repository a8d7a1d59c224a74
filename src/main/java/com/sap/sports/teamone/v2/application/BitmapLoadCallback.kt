/*
 * Receives the result of a picture load and puts its first bitmap, or null, into the room card's
 * shared picture state.
 */
package com.sap.sports.teamone.v2.application

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asImageBitmap
import app.task.TaskListener

class BitmapLoadCallback : TaskListener {
    override fun onStart2() {}
    override fun onError(e: Exception) {
    }

    override fun onSuccess(o: Any?) {
        val mBitmap = (o as Array<Bitmap?>?)?.get(0)
        RoomCardState.pictureState.value = if (mBitmap != null) mBitmap.asImageBitmap() else null
    }
}
