/*
 * Part of the device stand-in (stubs/device): the phone's security state from the moment it boots, before the
 * app's Application class runs: a secure lock screen and encrypted storage, as real phones have. Robolectric
 * installs these shadows for every test and device run (src/test/resources/robolectric.properties).
 * Settings make it a phone without them: -Ddevice.lockScreen=none (no secure lock screen), -Ddevice.encrypted=false.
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
    override fun getStorageEncryptionStatus(): Int =
        if (System.getProperty("device.encrypted") != "false") DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER else DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE
}

@Implements(KeyguardManager::class)
class SecureLockScreen : ShadowKeyguardManager() {
    /**
     * Only the device.lockScreen property decides here, so calls to ShadowKeyguardManager's
     * setIsDeviceSecure and setIsKeyguardSecure change nothing.
     */
    @Implementation
    override fun isDeviceSecure(): Boolean = secure()

    @Implementation
    override fun isKeyguardSecure(): Boolean = secure()
}

/** The lock screen setting: a secure one unless -Ddevice.lockScreen=none. */
private fun secure() = System.getProperty("device.lockScreen") != "none"

