/*
 * Launches the given activity-result launcher with the fixed template file name as its input.
 */
package com.telmetix.app

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal class LaunchTemplate(private val launcher: ManagedActivityResultLauncher<String, Uri?>) : () -> Unit { override fun invoke() { launcher.launch("ice-aktarma-sablonu.xlsx") } }
