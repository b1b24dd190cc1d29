/*
 * Shows a service settings form loaded from the API as collapsible cards of editable, validated
 * fields, with a save action and per-section command buttons. All screen state is remembered
 * against the session scope and server address, so switching either resets it and reloads the
 * form. Each network action goes through runAction, which lets only one run at a time, and, apart
 * from the initial load, through mobileAccessGate. Results are written back only while the scope,
 * the address and the gate's generation still match. A shared-text result replaces the whole
 * screen with ManagementScreen, and an issued CSV code opens a dialog.
 */
package com.telmetix.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.CommercialField
import com.telmetix.app.data.CommercialSection
import com.telmetix.app.data.IssuedFieldDownloadCode
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.ServiceSettingsForm
import com.telmetix.design.validContactPhone
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ServiceSettingsScreen(back: () -> Unit) {
    // Captured at composition. current() later compares these against ApiProvider to detect that
    // the session or server changed while a request was in flight.
    val identity = ApiProvider.currentScope
    val origin = ApiProvider.baseURL
    val scope = rememberCoroutineScope()
    // Keying remember on identity and origin discards the form, edits, messages and dialogs
    // whenever the scope or base URL changes, so nothing from one session shows in another.
    val form = remember(identity, origin) { mutableStateOf<ServiceSettingsForm?>(null) }
    val values = remember(identity, origin) { mutableStateOf(mapOf<String, String>()) }
    val expanded = remember(identity, origin) { mutableStateOf(setOf("Servis bilgileri", "Müşteri başvuruları")) }
    val feedback = remember(identity, origin) { mutableStateOf("") }
    val issuedCode = remember(identity, origin) { mutableStateOf<IssuedFieldDownloadCode?>(null) }
    val address = remember(identity, origin) { mutableStateOf<Pair<String, String>?>(null) }
    val error = remember(identity, origin) { mutableStateOf<String?>(null) }
    val status = remember(identity, origin) { mutableStateOf<String?>(null) }
    // Not keyed, and it starts true so the progress row appears before the first load. The load
    // effect clears it explicitly, because runAction refuses to start while it is true.
    val working = remember { mutableStateOf(true) }
    // Passed to mobileAccessGate and mobileAccessStillVisible together with the generation the
    // gate hands back. Keying it restarts it at 0 for each scope.
    val requestId = remember(identity, origin) { mutableStateOf(0) }
    val listState = rememberLazyListState()

    // An empty value is an error only for these four keys; every other field may be left blank.
    fun required(key: String): Boolean =
        setOf("serviceName", "branchId", "publicSlug", "publicRequestAddress").contains(key)

    // Validation message for a field's current (trimmed) value, or null when it is valid.
    fun problem(values: MutableState<Map<String, String>>, field: CommercialField): String? {
        // A local edit wins over the server value. Trimming means a value of only spaces counts as
        // empty and spaces do not count toward the length limit.
        val value = (values.value[field.key] ?: field.value).trim()
        val limit = when (field.key) {
            "serviceName" -> 200
            "description" -> 1000
            "visitCancellationReasons" -> 4000
            "publicRequestAddress" -> 512
            "publicHostname" -> 253
            "feedbackTemplate" -> 100
            "visitReschedulingReasons" -> 4000
            else -> null
        }
        // Checks run in order and only the first failure is reported. For example, an empty
        // branchId shows the required message, not the branch message.
        return when {
            required(field.key) && value.isEmpty() -> "${field.label} alanını doldurun."
            limit != null && value.length > limit -> "${field.label} en fazla $limit karakter olabilir."
            // Non-numeric input becomes 0 through toLongOrNull, so both "abc" and "0" ask for a
            // branch to be chosen.
            field.key == "branchId" && (value.toLongOrNull() ?: 0L) <= 0L -> "Varsayılan şubeyi seçin."
            // For example, "my-shop" passes, while "my--shop", "-shop" and "My-Shop" fail the
            // pattern and "ab" fails the 3–80 length range.
            field.key == "publicSlug" && (value.length !in 3..80 || !Regex("[a-z0-9]+(?:-[a-z0-9]+)*").matches(value)) ->
                "Servis adresi adında 3–80 karakter, küçük harf, rakam ve tire kullanın."
            field.key == "contactPhone" && !validContactPhone(value) -> "Telefon numarası ülke koduyla uyuşmuyor."
            else -> null
        }
    }

    // True while the session scope and server address are still the ones the screen was opened for.
    fun current(identity: MobileSessionScope?, origin: String?): Boolean =
        identity == ApiProvider.currentScope && origin == ApiProvider.baseURL

    // Runs one suspend action at a time. A tap while another action runs, or after the scope
    // changed, is ignored without any message.
    fun runAction(
        scope: CoroutineScope,
        working: MutableState<Boolean>,
        identity: MobileSessionScope?,
        origin: String?,
        error: MutableState<String?>,
        action: suspend () -> Unit,
    ) {
        // working is set before launch, synchronously, so a second tap in the same frame is
        // already rejected here.
        if (working.value || !current(identity, origin)) return
        error.value = null
        working.value = true
        scope.launch {
            try {
                action()
            } catch (e: CancellationException) {
                // Cancellation, for example when the load effect is cancelled by a scope change,
                // is rethrown instead of being shown as an error.
                throw e
            } catch (e: Exception) {
                // An error from a request that belonged to a previous scope is dropped instead of
                // being shown on the new one.
                if (current(identity, origin)) {
                    error.value = userMessage(e, "Servis ayarları işlemi tamamlanamadı.")
                }
            } finally {
                // Runs on success, failure and cancellation alike, so the buttons and back
                // navigation are always re-enabled.
                working.value = false
            }
        }
    }

    // compareBy on a Boolean puts false first, and sortedWith is stable. The two pinned sections
    // therefore lead in their server order, followed by the rest in theirs. This sorted list is
    // also what save sends.
    val sections = form.value?.sections.orEmpty().sortedWith(compareBy<CommercialSection> { it.title != "Servis bilgileri" && it.title != "Müşteri başvuruları" })
    // Restarts whenever the scope or address changes. The previous load coroutine is cancelled as
    // the effect leaves.
    LaunchedEffect(identity, origin) {
        working.value = false
        runAction(scope, working, identity, origin, error) {
            val loaded = ApiProvider.api.serviceSettingsForm()
            // Rechecked after the suspend call so a form fetched for an old scope is never written
            // into the new one.
            if (current(identity, origin)) {
                form.value = loaded
                // Seeds the edit map with every field's server value, keyed by field key. If two
                // fields share a key, associate keeps the last one.
                values.value = loaded.sections.flatMap { it.fields }.associate { it.key to it.value }
            }
        }
    }

    // When set, ManagementScreen replaces this screen until its close callback clears address. The
    // remember calls above still run, so the form and edits survive the detour.
    val externalAddress = address.value
    if (externalAddress != null) {
        ManagementScreen(externalAddress.first, externalAddress.second) { address.value = null }
        return
    }

    // System back is swallowed while an action runs, matching the disabled toolbar arrow.
    BackHandler {
        if (!working.value) back()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Servis Ayarları") },
                navigationIcon = {
                    IconButton(onClick = back, enabled = !working.value) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Geri")
                    }
                },
                actions = {
                    TextButton(
                        enabled = !working.value && form.value != null,
                        modifier = Modifier.testTag("service-settings-save"),
                        onClick = {
                            runAction(scope, working, identity, origin, error) {
                                // Enabled only after a form has loaded. Sends the loaded form, all
                                // edited values and the sorted sections, then replaces both the
                                // form and the edit map with what the server returned.
                                mobileAccessGate(
                                    api = ApiProvider.api,
                                    currentScope = { ApiProvider.currentScope },
                                    scopeBoundary = identity,
                                    origin = origin,
                                    requestId = requestId,
                                ) { generation ->
                                    val saved = ApiProvider.api.saveServiceSettings(form.value!!, values.value, sections)
                                    if (!mobileAccessStillVisible(requestId, generation, identity, origin)) return@mobileAccessGate
                                    form.value = saved
                                    values.value = saved.sections.flatMap { it.fields }.associate { it.key to it.value }
                                    status.value = "Servis ayarları kaydedildi."
                                }
                            }
                        },
                    ) { Text("Kaydet") }
                },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.padding(padding).fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Shown while any action runs, not only the initial load.
            if (working.value) item { Row(verticalAlignment = Alignment.CenterVertically) { CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp); Spacer(Modifier.width(8.dp)); Text("Servis ayarları alınıyor...") } }
            error.value?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
            status.value?.let { item { Text(it, color = MaterialTheme.colorScheme.tertiary) } }
            // What a listing tool answered (report formats, visit reasons).
            if (feedback.value.isNotBlank()) item { Text(feedback.value) }
            // Section ids become LazyColumn keys, and Compose rejects duplicate keys, so ids must
            // be unique within a form.
            sections.forEach { section ->
                item("section-${section.id}") {
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            // Expansion is tracked by title, so sections with the same title open
                            // and close together.
                            TextButton(enabled = !working.value, onClick = { expanded.value = if (section.title in expanded.value) expanded.value - section.title else expanded.value + section.title }) {
                                Text("${if (section.title in expanded.value) "▼" else "▶"} ${section.title}")
                            }
                            if (section.title in expanded.value) {
                                section.fields.forEach { field ->
                                    CommercialField(field, values.value[field.key] ?: field.value.orEmpty(), !working.value && !field.isReadOnly, problem(values, field)) { value ->
                                        values.value = values.value + (field.key to value)
                                    }
                                }
                            }
                            // This one command is drawn as a text button ahead of the others. The
                            // filterNot below keeps it from appearing twice.
                            if (section.commands.any { it == "Teklif Rapor Şablonu Oluştur" }) {
                                TextButton(enabled = !working.value, onClick = {
                                    runAction(scope, working, identity, origin, error) {
                                        mobileAccessGate(
                                            api = ApiProvider.api,
                                            currentScope = { ApiProvider.currentScope },
                                            scopeBoundary = identity,
                                            origin = origin,
                                            requestId = requestId,
                                        ) { generation ->
                                            ApiProvider.api.generateOfferFeedbackTemplate()
                                            if (!mobileAccessStillVisible(requestId, generation, identity, origin)) return@mobileAccessGate
                                            status.value = "Teklif rapor formatı oluşturuldu."
                                        }
                                    }
                                }) { Text("Teklif Rapor Şablonu Oluştur") }
                            }
                            // A command string with no branch in the when below still passes
                            // through the gate but changes nothing on screen.
                            section.commands.filterNot { it == "Teklif Rapor Şablonu Oluştur" }.forEach { command ->
                                Button(enabled = !working.value, onClick = {
                                    runAction(scope, working, identity, origin, error) {
                                        mobileAccessGate(
                                            api = ApiProvider.api,
                                            currentScope = { ApiProvider.currentScope },
                                            scopeBoundary = identity,
                                            origin = origin,
                                            requestId = requestId,
                                        ) { generation ->
                                            when (command) {
                                                "Teklif Rapor Uzantıları" -> {
                                                    // Each extension adds a block of "extension ·
                                                    // title", a description line and a blank line. An
                                                    // empty list folds to "" and shows the fallback
                                                    // text.
                                                    val summaries = ApiProvider.api.offerFeedbackFormatSummaries().fold("") { output, extension ->
                                                        output + "${extension.extension} · ${extension.formatTitle}\n${extension.description}\n\n"
                                                    }.ifBlank { "Aktif teklif rapor şablonu bulunamadı." }
                                                    if (!mobileAccessStillVisible(requestId, generation, identity, origin)) return@mobileAccessGate
                                                    feedback.value = summaries
                                                }

                                                "Arızalı Neden Listesi" -> {
                                                    // One reason per line. An empty list, or only empty
                                                    // reasons, joins to a blank string and shows the
                                                    // fallback.
                                                    val reasons = ApiProvider.api.visitCancellationReasons().joinToString("\n").ifBlank { "Arızalı neden kaydı bulunamadı." }
                                                    if (!mobileAccessStillVisible(requestId, generation, identity, origin)) return@mobileAccessGate
                                                    feedback.value = reasons
                                                }

                                                "Yeniden Planla Neden Listesi" -> {
                                                    val reasons = ApiProvider.api.visitReschedulingReasons().joinToString("\n").ifBlank { "Yeniden planlama neden kaydı bulunamadı." }
                                                    if (!mobileAccessStillVisible(requestId, generation, identity, origin)) return@mobileAccessGate
                                                    feedback.value = reasons
                                                }

                                                "Arşivi Temizle" -> {
                                                    val deletedCount = ApiProvider.api.cleanupDocumentArchive().deletedCount
                                                    if (!mobileAccessStillVisible(requestId, generation, identity, origin)) return@mobileAccessGate
                                                    // deletedCount of exactly 0 reports that nothing was
                                                    // found. Any other count gives the success text.
                                                    status.value = if (deletedCount == 0) "Temizlenecek dosya bulunamadı." else "Arşivdeki artık dosyalar temizlendi."
                                                }

                                                "Saha Kayıt İndirilebilir CSV Kodu Oluştur" -> {
                                                    // Storing the code opens the dialog at the end of
                                                    // this function.
                                                    val issued = ApiProvider.api.issueFieldDownloadCode(FieldDataType.WorkingRecords)
                                                    if (!mobileAccessStillVisible(requestId, generation, identity, origin)) return@mobileAccessGate
                                                    issuedCode.value = issued
                                                }

                                                "Saha Servis Formu Tam Yedeğini Oluştur" -> {
                                                    val backup = ApiProvider.api.fieldServiceFormBackupPackage()
                                                    if (!mobileAccessStillVisible(requestId, generation, identity, origin)) return@mobileAccessGate
                                                    status.value = "Saha servis formu yedeği hazırlandı."
                                                    // Sets the pair read by the early return above,
                                                    // which swaps this screen for ManagementScreen
                                                    // showing the backup built by SharedText.
                                                    address.value = SharedText(backup.filename, backup.content) to "Tam Yedek Paylaş"
                                                }
                                            }
                                            if (!mobileAccessStillVisible(requestId, generation, identity, origin)) return@mobileAccessGate
                                        }
                                    }
                                }) { Text(command) }
                            }
                        }
                    }
                }
            }
        }
    }

    val code = issuedCode.value
    if (code != null) {
        // The expiry is parsed as an ISO timestamp with an offset and shown as Europe/Istanbul
        // local time. If parsing fails, the raw server string is shown instead.
        val expiresText = runCatching {
            OffsetDateTime.parse(code.expiresAtUtc).atZoneSameInstant(ZoneId.of("Europe/Istanbul"))
                .format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm"))
        }.getOrDefault(code.expiresAtUtc)
        // Drawn after the Scaffold so it overlays the form. Dismissing it or pressing the button
        // clears issuedCode, which removes the dialog.
        AlertDialog(
            onDismissRequest = { issuedCode.value = null },
            confirmButton = { TextButton(onClick = { issuedCode.value = null }) { Text("Tamam") } },
            title = { Text("İndirilebilir CSV kodu") },
            text = {
                Column {
                    Text(code.name)
                    Text(code.code, style = MaterialTheme.typography.headlineMedium)
                    Text("Son geçerlilik · $expiresText (Türkiye saati)")
                    Text("Şifreyi yalnız seçilen mobil kullanıcıya iletin.")
                }
            },
        )
    }
}
