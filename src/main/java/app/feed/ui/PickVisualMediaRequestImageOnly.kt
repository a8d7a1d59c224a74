/*
 * Builds an image-only picker request whose item limit is the system picker's maximum where that
 * picker exists, and otherwise Integer.MAX_VALUE.
 */
package app.feed.ui

import android.os.Build
import android.provider.MediaStore
import androidx.core.view.t0_2
import d.PickRequest
import e.MediaKind

// Library code inlined into AttachmentClickListener2 (action 11), moved here unchanged: androidx.activity
// PickVisualMediaRequest(PickVisualMedia.ImageOnly) with its Builder, whose default maxItems is
// PickMultipleVisualMedia.getMaxItems (MediaStore.getPickImagesMaxLimit where the photo picker exists,
// PickVisualMedia.isSystemPickerAvailable with SdkExtensions.getExtensionVersion(R), else Integer.MAX_VALUE).
// The app calls PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly) instead.
object PickVisualMediaRequestImageOnly {
    fun build(): PickRequest {
                // Picker limit is only available where the photo picker exists
                val maxItems = if (Build.VERSION.SDK_INT >= 33 || (Build.VERSION.SDK_INT >= 30 && t0_2.w() >= 2)) {
                    MediaStore.getPickImagesMaxLimit()
                } else {
                    Integer.MAX_VALUE
                }
                val type = MediaKind.IMAGE_ONLY
                val k = PickRequest()
                if (Build.VERSION.SDK_INT >= 33 || (Build.VERSION.SDK_INT >= 30 && t0_2.w() >= 2)) {
                    MediaStore.getPickImagesMaxLimit()
                }
                k.maxItems = maxItems
                k.mediaType = type
        return k
    }
}
