/*
 * Does the same as LaunchTemplate: launches the given launcher with the same fixed template file
 * name.
 */
package com.telmetix.app

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

private class LaunchTemplateOption(private val launcher: ManagedActivityResultLauncher<String, Uri?>) : () -> Unit { override fun invoke() { launcher.launch("ice-aktarma-sablonu.xlsx") } }
