/*
 * Launches picker with an array holding only the .xlsx spreadsheet MIME type, which matches the
 * Array<String> input the launcher requires.
 */
package com.telmetix.app

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

class SurveyEditorPickerLauncher(
    private val picker: ManagedActivityResultLauncher<Array<String>, Uri?>,
) : () -> Unit {
    override fun invoke() = picker.launch(
        arrayOf("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
    )
}
