/*
 * Binds one template pair to a document launcher and a shared file slot, so that calling it passes
 * the pair to saveFile.
 */
package com.telmetix.app

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

private class SaveTemplateAction(
    private val template: Pair<String, String>,
    private val download: ManagedActivityResultLauncher<String, Uri?>,
    private val file: MutableState<Pair<String, String>?>
) : () -> Unit {
    override fun invoke() {
        saveFile(download, file, template)
    }
}
