/*
 * Supplies the survey management screen's title, date and flag fields, its workbook import and
 * export, the save call, and the lazy list for its three modes. File transfers run their blocking
 * I/O on Dispatchers.IO. Download and save capture the session scope and base URL in effect when
 * they start, and compare them with ApiProvider after the network call. If the user switched
 * session or server in between, the download writes nothing and the save skips its reload.
 */
package com.telmetix.app

import android.content.Context
import android.net.Uri
import android.util.Base64
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sId
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// The fields, file transfers and lists of the survey management screen (SalesSurveyManagementScreen.kt).

@Composable
fun SurveySectionTitle(text: String, action: (@Composable () -> Unit)?) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the title all remaining width, which pushes the optional action to the
        // row's end.
        Text(text, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
        action?.invoke()
    }
}

@Composable
fun SurveyDateField(label: String, value: String, enabled: Boolean, onChange: (String) -> Unit) =
    OutlinedTextField(value, onChange, enabled = enabled, label = { Text(label) }, placeholder = { Text("yyyy-aa-gg") }, singleLine = true)

@Composable
fun SurveyFlag(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked, onChange)
        Text(label)
    }
}

/**
 * Reads the picked workbook (1 MB at most) and returns it Base64-encoded, as the save sends it.
 */
suspend fun importExcel(context: Context, source: Uri, fail: (String) -> Unit, clear: () -> Unit): String? = try {
    // The read runs on the IO dispatcher. clear runs only once the read has succeeded, so a failed
    // read leaves the earlier state in place.
    val bytes = withContext(Dispatchers.IO) { SurveyFileBytesReader(context, source).read() }
    clear()
    Base64.encodeToString(bytes, Base64.NO_WRAP)
} catch (e: CancellationException) {
    // Cancellation is rethrown so that a cancelled coroutine is not reported to the user as a file
    // that could not be read.
    throw e
} catch (e: Exception) {
    // Any other failure passes its message, or the fallback text, to fail and returns null, so the
    // caller has no workbook to send.
    fail(e.message ?: "Dosya okunamadı.")
    null
}

/**
 * Copies the workbook at the server path to the document the user picked, while the session is unchanged.
 */
suspend fun downloadWorkbook(file: Pair<String, String>, context: Context, target: Uri, identity: MobileSessionScope?, origin: String) {
    val body = ApiProvider.api.salesSurveyFile(file.first)
    // The check runs after the request returns, so a session or server change during the download
    // stops the write.
    if (identity != ApiProvider.currentScope || origin != ApiProvider.baseURL) return
    withContext(Dispatchers.IO) {
        body.byteStream().use { input ->
            (context.contentResolver.openOutputStream(target, "wt") ?: error("Dosya kaydedilemedi.")).use { input.copyTo(it) }
        }
    }
}

/**
 * Posts the survey with the loaded form's token; the customer workbook goes along when one was picked.
 */
fun saveSurvey(
    basePath: String,
    data: JsonObject,
    identity: MobileSessionScope?,
    origin: String,
    route: SurveyManagementRoute,
    reload: () -> Unit,
    work: (suspend () -> Unit) -> Unit,
    payload: Map<String, Any?>,
    file: String?,
) = work {
    // With basePath "surveys", id 7 gives "surveys/7/form", and a null id gives "surveys/form".
    val path = "$basePath${route.id?.let { "/$it" }.orEmpty()}/form"
    // The token comes from the loaded form data, so data must be the form answer loaded for this
    // route.
    ApiProvider.api.saveSalesRoute(path, data.sText("token"), Gson().toJsonTree(mapOf("survey" to payload, "customerExcel" to file)))
    // Reloads only if the session and server still match the ones the save started with.
    if (identity == ApiProvider.currentScope && origin == ApiProvider.baseURL) reload()
}

/**
 * The survey list (filtered by search, active state and route), a survey's responses, or one response.
 */
fun LazyListScope.surveyList(
    data: JsonObject,
    route: SurveyManagementRoute,
    requestedIdValue: Long?,
    search: String,
    active: Boolean?,
    routeFilter: Long,
    results: Pair<String, String>,
    saveWorkbook: (Pair<String, String>) -> Unit,
    open: (SurveyManagementRoute) -> Unit,
) {
    when (route.mode) {
        "responses" -> {
            // Responses mode shows a title, an export button that hands the results pair to
            // saveWorkbook, then one row per response.
            item { SurveySectionTitle("Anket yanıtları", null) }
            item { TextButton({ saveWorkbook(results) }) { Text("Sonuçları Excel olarak dışa aktar") } }
            val rows = data.sRows("rows")
            if (rows.isEmpty()) item { Text("Yanıt bulunmuyor.") }
            // Opening a response keeps requestedIdValue in the new route alongside the response's
            // own id.
            items(rows, key = { it.sId("id") }) { row ->
                ListItem(headlineContent = { Text(row.sText("customerName")) }, supportingContent = { Text("${row.sText("answeredAt")} · ${row.sText("personnelName")}") },
                    modifier = Modifier.clickable { open(SurveyManagementRoute("response", requestedIdValue, row.sId("id"))) })
            }
        }
        "response" -> {
            item { SurveySectionTitle(data.sText("customerName").ifBlank { "Yanıt" }, null) }
            // Answers are listed in answer order, without keys, and a blank answer shows a dash.
            items(data.sRows("answers")) { answer ->
                ListItem(headlineContent = { Text(answer.sText("question")) }, supportingContent = { Text(answer.sText("answer").ifBlank { "—" }) })
            }
        }
        else -> {
            // Search matches names case-insensitively. A null active flag, a blank search and a
            // routeFilter of 0 each mean no filter on that field.
            val rows = data.sRows("rows").filter {
                (search.isBlank() || it.sText("name").contains(search, true)) &&
                    (active == null || it.sBool("isActive") == active) &&
                    (routeFilter == 0L || it.sId("routeId") == routeFilter)
            }
            // The title counts the filtered rows, not all rows.
            item { SurveySectionTitle("${rows.size} anket", null) }
            if (rows.isEmpty()) item { Text("Anket bulunmuyor.") }
            items(rows, key = { it.sId("id") }) { row ->
                ListItem(
                    headlineContent = { Text(row.sText("name")) },
                    supportingContent = { Text("${row.sText("routeName").ifBlank { "Tüm rotalar" }} · ${row.sId("responseCount")} yanıt") },
                    trailingContent = { Text(if (row.sBool("isActive")) "Aktif" else "Pasif") },
                    modifier = Modifier.clickable { open(SurveyManagementRoute("form", row.sId("id"))) },
                )
            }
        }
    }
}
