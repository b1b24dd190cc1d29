/*
 * Downloads the import template from the given path plus /template, checks that it is an .xlsx
 * spreadsheet, and writes its bytes to the chosen document Uri.
 */
package com.telmetix.app

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.sBool
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Şablonu indirir ve seçilen konuma kaydeder. `type` yalnız form gerektiriyorsa
 * gönderilir.
 */
internal suspend fun downloadExcelTemplate(
    path: String,
    templateOnly: Boolean,
    templateType: Int?,
    typeState: MutableIntState,
    formState: MutableState<JsonObject?>,
    context: Context,
    uri: Uri,
) {
    // With templateOnly, the caller's templateType is sent as is, even when it is null. Otherwise
    // the selected type is sent only when a form is loaded and its requiresType flag is true, and
    // null is sent in every other case.
    val chosenType = if (templateOnly) templateType else {
        val current = typeState.intValue
        val form = formState.value
        current.takeIf { form != null && form.sBool("requiresType") }
    }
    // use closes the response body even when the content-type check or the write throws. A body of
    // any other content type fails check before anything is written.
    ApiProvider.api.excelImportTemplate("$path/template", chosenType).use { body ->
        check(body.contentType()?.toString()?.startsWith("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet") == true)
        withContext(Dispatchers.IO) {
            // Mode "wt" truncates an existing file, so an older, longer file leaves no trailing
            // bytes. A null stream raises an error.
            context.contentResolver.openOutputStream(uri, "wt")?.use { output ->
                body.byteStream().copyTo(output)
            } ?: error("Şablon kaydedilemedi.")
        }
    }
}
