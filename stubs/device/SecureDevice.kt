/*
 * Part of the device stand-in (stubs/device): the phone's security state from the moment it boots, before the
 * app's Application class runs: a secure lock screen and encrypted storage, as real phones have. Robolectric
 * installs these shadows for every test and device run (src/test/resources/robolectric.properties).
 */
package device

import android.app.KeyguardManager
import android.app.admin.DevicePolicyManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDevicePolicyManager
import org.robolectric.shadows.ShadowKeyguardManager

@Implements(DevicePolicyManager::class)
class EncryptedStorage : ShadowDevicePolicyManager() {
    @Implementation
    override fun getStorageEncryptionStatus(): Int = DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER
}

@Implements(KeyguardManager::class)
class SecureLockScreen : ShadowKeyguardManager() {
    @Implementation
    override fun isDeviceSecure(): Boolean = true

    @Implementation
    override fun isKeyguardSecure(): Boolean = true
}
