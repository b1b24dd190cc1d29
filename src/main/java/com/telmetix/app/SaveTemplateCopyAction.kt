/*
 * Calling it gives saveFile the captured template pair, along with the launcher and the shared
 * file slot that were fixed at construction.
 */
package com.telmetix.app

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

private class SaveTemplateCopyAction(
    private val template: Pair<String, String>,
    private val download: ManagedActivityResultLauncher<String, Uri?>,
    private val file: MutableState<Pair<String, String>?>
) : () -> Unit {
    override fun invoke() {
        saveFile(download, file, template)
    }
}
