package com.telmetix.app

import android.content.Intent
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.CommercialField
import com.telmetix.app.data.CommercialSection
import com.telmetix.app.data.IssuedFieldDownloadCode
import com.telmetix.app.data.KobiSalesApi
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.ServiceSettingsForm
import java.net.URLDecoder

// What ServiceSettingsScreen calls, in the forms it calls them: the session gate around its writes,
// the settings save and the field data-download code against the loaded form, and a field row with
// its problem.

/** The field data a download code is issued for. */
enum class FieldDataType { WorkingRecords }

/**
 * Runs a write for the session and server the screen was opened with; each run takes the next
 * generation of requestId, so only the newest answer is applied (see mobileAccessStillVisible).
 */
internal suspend fun mobileAccessGate(
    api: KobiSalesApi,
    currentScope: () -> MobileSessionScope?,
    scopeBoundary: MobileSessionScope?,
    origin: String?,
    requestId: MutableState<Int>,
    action: suspend (Int) -> Unit,
) {
    if (currentScope() != scopeBoundary || origin != ApiProvider.baseURL) return
    requestId.value += 1
    action(requestId.value)
}

internal fun mobileAccessStillVisible(requestId: MutableState<Int>, generation: Int, identity: MobileSessionScope?, origin: String?) =
    requestId.value == generation && identity == ApiProvider.currentScope && origin == ApiProvider.baseURL

/**
 * Saves the edited values with the current form's token and the row version of the form they were
 * edited on, so a change saved elsewhere since is refused; answers the form as saved.
 */
suspend fun KobiSalesApi.saveServiceSettings(loaded: ServiceSettingsForm, values: Map<String, String>, sections: List<CommercialSection>): ServiceSettingsForm {
    val form = serviceSettingsForm()
    val input = commercialInput(sections.flatMap { it.fields }, values) { throw IllegalArgumentException(it) }!!
    input.addProperty("rowVersion", loaded.rowVersion)
    saveServiceSettings(form.token, input)
    return serviceSettingsForm()
}

suspend fun KobiSalesApi.issueFieldDownloadCode(type: FieldDataType): IssuedFieldDownloadCode =
    issueFieldDownloadCode(serviceSettingsForm().token, JsonObject().apply { addProperty("dataType", type.name) })

/** Sections are told apart by their titles (expansion is tracked by title too). */
val CommercialSection.id: String get() = title

/** A settings field with the problem its current value has, under it. */
@Composable
fun CommercialField(field: CommercialField, value: String, enabled: Boolean, problem: String?, change: (String) -> Unit) = Column {
    NativeCommercialField(field, value, enabled, change)
    problem?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
}

/** A text document handed to ManagementScreen as a data address (the form backup to share). */
fun SharedText(fileName: String, content: String): String =
    "data:text/plain;charset=utf-8;name=${java.net.URLEncoder.encode(fileName, "UTF-8")}," + java.net.URLEncoder.encode(content, "UTF-8").replace("+", "%20")

/** Hands a SharedText document to the share sheet under the title (its file name as the subject), then closes. */
@Composable
internal fun SharedDocument(address: String, title: String, close: () -> Unit) {
    val context = LocalContext.current
    LaunchedEffect(address) {
        val name = Regex(";name=([^,;]*)").find(address)?.groupValues?.get(1)?.let { URLDecoder.decode(it, "UTF-8") }
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, name)
            .putExtra(Intent.EXTRA_TEXT, URLDecoder.decode(address.substringAfter(','), "UTF-8"))
        context.startActivity(Intent.createChooser(send, title))
        close()
    }
}
