/*
 * Shows a paged list of cashier day-end closing counts and, for one selected count, its report
 * with approve and reject actions. A nullable id switches the screen between list mode (null) and
 * detail mode. One LaunchedEffect fetches either the current page or the selected report whenever
 * id, the API scope, the base URL or the run counter changes. Each load or review result is
 * applied only if ApiProvider's scope and base URL still equal the values captured here, so
 * responses from an earlier session are dropped.
 */
package com.telmetix.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccountBalanceWallet
import androidx.compose.material.icons.rounded.EventAvailable
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.sArray
import com.telmetix.app.data.sBoolean
import com.telmetix.app.data.sId
import com.telmetix.app.data.sNullableObject
import com.telmetix.app.data.sObject
import com.telmetix.app.data.sText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * Maps the status id to a Turkish label: 1 is awaiting approval, 2 is approved, and every other
 * value is shown as rejected.
 */
fun closingStatus(row: JsonObject): String {
    val status = sId(row, "status")
    return when (status) {
        1L -> "Onay bekliyor"
        2L -> "Onaylandı"
        else -> "Reddedildi"
    }
}

@Composable
fun CashierClosingReviewScreen(initialId: Long?, back: () -> Unit) {
    // Scope and base URL are captured at composition; they key the remembered state and are
    // compared with ApiProvider's live values after each request.
    val identity = ApiProvider.currentScope
    val origin = ApiProvider.baseURL
    val scope = rememberCoroutineScope()
    // A null id means list mode; a new initialId, scope or base URL resets it to initialId.
    var id by remember(initialId, identity, origin) { mutableStateOf(initialId) }
    // Keyed on id, so moving between the list and a report resets data, error and note, and the
    // spinner shows until the new fetch lands.
    var data by remember(id, identity, origin) { mutableStateOf<JsonObject?>(null) }
    var error by remember(id, identity, origin) { mutableStateOf<String?>(null) }
    var note by remember(id, identity, origin) { mutableStateOf("") }
    // True only while a review request runs; it blocks leaving, a second submit and the note
    // field.
    var busy by remember(identity, origin) { mutableStateOf(false) }
    // The list's page, kept while a report opened from it is shown.
    var page by remember(identity, origin) { mutableIntStateOf(1) }
    // Bumped to re-run the load effect without changing id, for retry, page changes and after a
    // review.
    var run by remember { mutableIntStateOf(0) }

    // If opened with initialId 5, back from report 5 calls back(). If opened with null, tapping
    // report 7 sets id to 7, back returns to the list, and a second back calls back(). Ignored
    // while busy.
    fun leave() {
        if (busy) return
        if (id == initialId) back() else id = null
    }
    BackHandler { leave() }

    // page is read here but is not a key, so every page change is paired with run += 1 to trigger
    // a reload.
    LaunchedEffect(id, identity, origin, run) {
        try {
            val loaded = if (id == null) ApiProvider.api.cashierClosingReviews(page)
            else ApiProvider.api.cashierClosingReview(id!!)
            // Oturum veya sunucu bu arada degistiyse sonuc yok sayilir.
            if (identity == ApiProvider.currentScope && origin == ApiProvider.baseURL) {
                data = loaded
                error = null
            }
        } catch (exception: CancellationException) {
            // Rethrown so that cancellation when a key changes ends the coroutine instead of being
            // shown as a load error.
            throw exception
        } catch (exception: Exception) {
            if (identity == ApiProvider.currentScope && origin == ApiProvider.baseURL) {
                // Old data is kept on failure, so a failed reload shows the error under the
                // earlier content rather than replacing it.
                error = userMessage(exception, "Kasiyer sayımı yüklenemedi.")
            }
        }
    }

    fun review(decision: String, row: JsonObject) {
        val current = id
        // id is copied before launching so the request targets the report being viewed; it returns
        // early in list mode, while a request is running, or after the session or server changed.
        if (current == null || busy || identity != ApiProvider.currentScope || origin != ApiProvider.baseURL) return
        busy = true
        error = null
        scope.launch {
            try {
                val body = JsonObject().apply {
                    addProperty("decision", decision)
                    // The version and token are taken from the report as it was loaded.
                    addProperty("version", sText(row, "version"))
                    addProperty("note", note)
                }
                ApiProvider.api.saveCashierClosingReview(current, sText(row, "token"), body)
                if (identity == ApiProvider.currentScope && origin == ApiProvider.baseURL) {
                    // Clearing data shows the spinner, and the run bump refetches the report so
                    // its new status and actions replace the form.
                    data = null
                    note = ""
                    run += 1
                }
            } catch (exception: CancellationException) {
                throw exception
            } catch (exception: Exception) {
                if (identity == ApiProvider.currentScope && origin == ApiProvider.baseURL) {
                    error = userMessage(exception, "İnceleme kaydedilemedi.")
                }
            } finally {
                // Reset in finally so the controls enable again after success, failure or
                // cancellation.
                busy = false
            }
        }
    }

    Scaffold(
        topBar = {
            PremiumTopBar(if (id == null) "Kasiyer gün sonu" else "Kasiyer sayımı #${id}", ::leave)
        },
    ) { padding ->
        // Liste ve sayim detayi, yukleme ve hata durumlariyla birlikte tek LazyColumn'da gosterilir.
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
        if (id == null) {
            item {
                when {
                    // Before the first response this shows a spinner; the error card appears only
                    // when nothing has loaded, and its retry bumps run.
                    data == null && error == null -> PremiumLoading(Modifier.fillMaxWidth())
                    data == null -> PremiumMessageCard(error!!, "Gün sonu sayımları yüklenemedi.", "Tekrar Yükle", { run += 1 }, showSpinner = false)
                }
            }
            if (data != null) {
                // Rows are keyed by their id so the lazy list keeps item identity across reloads.
                val list = sArray(data!!, "data")
                if (list.isEmpty()) item { PremiumMessageCard("Sayım yok", "Gün sonu sayımı bulunmadığında Selin kasiyer sayımlarını burada listeler.") }
                else items(list, key = { sId(it, "id") }) { row ->
                    PremiumRowCard(
                        "Sayım #${sId(row, "id")}",
                        "${closingStatus(row)} • ${sText(row, "closingDate")} • ${sText(row, "cashierName")}",
                        onClick = { id = sId(row, "id"); error = null },
                        icon = { PremiumIconWell(Icons.Rounded.EventAvailable) },
                    )
                }
                item {
                    // Paging reloads the list through page and run together, since the effect
                    // reads page only when it is launched.
                    PremiumPagingControls(
                        paging = sNullableObject(data, "paging"),
                        loading = error != null,
                        onPrevious = { page -= 1; run += 1 },
                        onNext = { page += 1; run += 1 },
                    )
                }
            }
        } else {
            item {
                when {
                    data == null && error == null -> PremiumLoading(Modifier.fillMaxWidth())
                    data == null -> PremiumMessageCard(error!!, "Sayım detayı yüklenemedi.", "Tekrar Yükle", { run += 1 }, showSpinner = false)
                }
            }
            if (data != null) {
                // A response without a report shows a not-found card instead of the detail.
                val report = sNullableObject(data, "report")
                if (report == null) item { PremiumMessageCard("Sayım bulunamadı", "Bu gün sonu sayımı artık erişilebilir değil.") }
                else {
                    item { PremiumReportCard("Kasiyer sayımı", report) }
                    item {
                        PremiumRowCard("Durum", closingStatus(report), detail = sText(report, "reviewNote").ifBlank { "Muhasebe kararını açıklamadı." }, icon = { PremiumIconWell(Icons.Rounded.AccountBalanceWallet) })
                    }
                    // The review form appears only when the response's actions grant canReview.
                    val actions = sObject(data!!, "actions")
                    if (sBoolean(actions, "canReview")) {
                        item {
                            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                                OutlinedTextField(
                                    value = note,
                                    onValueChange = { note = it },
                                    enabled = !busy,
                                    label = { PremiumQuietLabel("İnceleme notu") },
                                    modifier = Modifier.fillMaxWidth(),
                                    minLines = 2,
                                )
                                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                    // Reject needs a non-blank note, while approve accepts an
                                    // empty one.
                                    Button(onClick = { review("reject", report) }, enabled = !busy && note.isNotBlank(), modifier = Modifier.weight(1f)) {
                                        Text("Reddet")
                                    }
                                    Button(onClick = { review("approve", report) }, enabled = !busy, modifier = Modifier.weight(1f)) {
                                        Text("Onayla")
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Errors that occur once content exists, such as a failed review, appear below the
            // report instead of replacing it.
            if (data != null && error != null) item { Text(error!!, color = MaterialTheme.colorScheme.error) }
        }
        }
    }
}
