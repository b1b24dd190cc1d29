/*
 * Callback that launches the logo picker, passing PNG, JPEG and WebP MIME types as the launcher's
 * input.
 */
package com.telmetix.app

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

private class OpenLogoPickerAction(
    private val logoPicker: ManagedActivityResultLauncher<Array<String>, Uri?>
) : () -> Unit {
    override fun invoke() {
        logoPicker.launch(arrayOf("image/png", "image/jpeg", "image/webp"))
    }
}
