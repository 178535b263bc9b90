/*
 * Asks the platform to confirm the user before money moves: the screen lock (or the biometric
 * that stands for it) through KeyguardManager's confirm-credential screen, started for result on
 * the host's activity-result registry.
 */
package com.vellazo.devicesecurity

import android.app.Activity
import android.app.KeyguardManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import java.util.UUID

class DeviceSecurity {
    sealed interface SecurityPromptResult {
        data object Success : SecurityPromptResult
        /** The user did not confirm. */
        data object Fail : SecurityPromptResult
        /** The prompt could not be shown. */
        data object Error : SecurityPromptResult
    }

    /**
     * This is false when the service is missing, because null == true is false, and false when no
     * PIN, pattern or password is set.
     */
    fun isDeviceSecured(context: Context): Boolean =
        context.getSystemService(KeyguardManager::class.java)?.isDeviceSecure == true

    fun promptForDeviceSecurity(activity: FragmentActivity, callback: (SecurityPromptResult) -> Unit) =
        prompt(activity, activity.activityResultRegistry, callback)

    /**
     * requireContext and requireActivity throw if the fragment is not attached. The launcher is
     * registered on the host activity's registry.
     */
    fun promptForDeviceSecurity(fragment: Fragment, callback: (SecurityPromptResult) -> Unit) =
        prompt(fragment.requireContext(), fragment.requireActivity().activityResultRegistry, callback)

    /**
     * The suppression is for createConfirmDeviceCredentialIntent, which is deprecated.
     */
    @Suppress("DEPRECATION")
    private fun prompt(context: Context, registry: ActivityResultRegistry, callback: (SecurityPromptResult) -> Unit) {
        // The intent is null when the device has no secure lock. Error is then reported at once,
        // and nothing is registered.
        val intent = context.getSystemService(KeyguardManager::class.java)
            ?.createConfirmDeviceCredentialIntent("Confirm it's you", "Use your screen lock to deposit funds")
            ?: return callback(SecurityPromptResult.Error)
        // The launcher is lateinit so that its own result callback can unregister it. The random
        // key keeps each prompt's registration apart from the others.
        lateinit var launcher: ActivityResultLauncher<Intent>
        launcher = registry.register("device_security_${UUID.randomUUID()}", ActivityResultContracts.StartActivityForResult()) { result ->
            launcher.unregister()
            // Any code other than RESULT_OK counts as Fail, including the user backing out.
            callback(if (result.resultCode == Activity.RESULT_OK) SecurityPromptResult.Success else SecurityPromptResult.Fail)
        }
        try {
            launcher.launch(intent)
        } catch (e: ActivityNotFoundException) {
            // When no activity can take the intent, the registration is removed so the key is not
            // left behind. The callback then hears Error, so each path reports once.
            launcher.unregister()
            callback(SecurityPromptResult.Error)
        }
    }
}
