/*
 * Wraps a String-to-Uri activity-result launcher as a no-argument callback that launches it with
 * nameState's value read at call time.
 */
package com.telmetix.app

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class ManagementMediaSaveAction(
    private val save: ManagedActivityResultLauncher<String, Uri?>,
    private val nameState: MutableState<String>
) : () -> Unit {
    override fun invoke() = save.launch(nameState.value)
}
