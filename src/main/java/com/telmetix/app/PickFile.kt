/*
 * Launches the picker with two MIME types as input: the xlsx spreadsheet type and the generic
 * binary type.
 */
package com.telmetix.app

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

private class PickFile(private val pick: ManagedActivityResultLauncher<Array<String>, Uri?>) : () -> Unit { override fun invoke() { pick.launch(arrayOf("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "application/octet-stream")) } }
