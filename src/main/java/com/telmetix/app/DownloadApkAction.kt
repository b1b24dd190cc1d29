/*
 * Zero-argument callback that starts the given activity-result launcher, passing the APK name read
 * from the integration state when invoked.
 */
package com.telmetix.app

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import com.telmetix.app.data.SmsIntegrationState

private class DownloadApkAction(
    private val launcher: ManagedActivityResultLauncher<String?, Uri?>,
    private val data: SmsIntegrationState
) : Function0<Unit> {
    override fun invoke() {
        launcher.launch(data.apkName)
    }
}
