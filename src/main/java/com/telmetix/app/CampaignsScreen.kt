/*
 * Shows a campaign list and a per-campaign edit form, checks field values locally and turns them
 * into a JSON request body. CampaignsScreen keeps the list, the selected id, the loaded form and
 * the edited values in Compose state. A LaunchedEffect reloads the list and the form whenever the
 * session scope, server origin, selection or version counter changes. Writes go through mutate,
 * which needs the list's token and runs one action at a time; each success bumps version so the
 * effect reloads. campaignInput runs campaignProblem on every field before commercialInput builds
 * the JsonObject, and NativeCommercialField and CampaignChoice render one field according to its
 * kind.
 */
package com.telmetix.app

import android.app.DatePickerDialog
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
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.CampaignForm
import com.telmetix.app.data.CampaignList
import com.telmetix.app.data.CommercialField
import com.telmetix.design.KobiOutlinedButton
import java.time.LocalDate
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * Keys that campaignProblem rejects when their trimmed value is empty; keys outside this set may
 * be left blank unless a later check in campaignProblem fails.
 */
internal val requiredCampaignFields = setOf("code", "name", "startsOn", "endsOn", "value", "currencyCode")

/**
 * Returns the first validation message for one field, or null when it passes. Checks run in a
 * fixed order: required, length limit, three-character currency, date parsing, end against start,
 * then the generic conversion in commercialInput. Only the earliest failure is reported.
 */
internal fun campaignProblem(
    field: CommercialField,
    values: Map<String, String>,
): String? {
    // Only a key missing from the map falls back to the field's loaded value; a key that is
    // present with an empty string does not fall back. Trimming means that a value of only spaces
    // counts as empty.
    val value = (values[field.key] ?: field.value).trim()
    if (field.key in requiredCampaignFields && value.isEmpty()) {
        return "${field.label} alanını doldurun."
    }
    // Only code (80) and name (200) have a length cap. For example, a 201-character name fails
    // here after passing the required check.
    val limit = when (field.key) {
        "code" -> 80
        "name" -> 200
        else -> null
    }
    if (limit != null && value.length > limit) {
        return "${field.label} en fazla $limit karakter olabilir."
    }
    // Only the length is checked, so any three characters pass and a two-letter code fails.
    if (field.key == "currencyCode" && value.length != 3) {
        return "Üç harfli para birimi kodu girin."
    }
    // Date fields must parse as ISO yyyy-MM-dd. A date field left empty also reaches this point
    // and fails parsing, whether or not its key is in requiredCampaignFields.
    if (field.kind == "date") {
        val date = runCatching { LocalDate.parse(value) }.getOrNull()
        // A date that parses is still rejected when its year falls outside 1..9999.
        if (date == null || date.year !in 1..9999) {
            return "Geçerli bir tarih girin."
        }
        if (field.key == "endsOn") {
            // The start date is read only from the edited map, with no fallback to the field's
            // loaded value. If it is missing or does not parse, only the last-day-of-9999 rule
            // applies to the end date.
            val starts = runCatching {
                LocalDate.parse(values["startsOn"].orEmpty())
            }.getOrNull()
            // An end date one day before the start fails and the same day as the start passes. The
            // last day of year 9999 fails whatever the start is.
            if ((starts != null && date < starts) ||
                date == LocalDate.of(9999, 12, 31)
            ) {
                return "Geçerli bir bitiş tarihi girin. Başlangıç tarihinden önce olamaz."
            }
        }
    }
    // Finally the field is passed on its own to commercialInput, and its invalid callback captures
    // the message. The built JsonObject is discarded, so this step only checks that choice,
    // integer and decimal text converts.
    var error: String? = null
    commercialInput(listOf(field), values) { problem ->
        error = problem
    }
    return error
}

/**
 * Switches between the campaign list (selected is null) and a detail form (selected is not null).
 * The new-campaign button selects id 0, and its form is fetched like any other. initialId
 * preselects a record, and back is called when closing from the list or from that preselected
 * record.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CampaignsScreen(
    back: () -> Unit,
    initialId: Long? = null,
) {
    val scope = ApiProvider.currentScope
    val origin = ApiProvider.baseURL
    // list, error and notice reset when the session scope or server origin changes. form, values
    // and attempts are keyed on the selection as well, so they start empty for each newly selected
    // id.
    var selected by remember(scope, origin, initialId) { mutableStateOf(initialId) }
    var list by remember(scope, origin) { mutableStateOf<CampaignList?>(null) }
    var form by remember(scope, origin, selected) { mutableStateOf<CampaignForm?>(null) }
    var values by remember(scope, origin, selected) { mutableStateOf<Map<String, String>>(emptyMap()) }
    // saving and loading are not keyed, so they survive a change of scope. They gate every button
    // and the mutate helper.
    var saving by remember { mutableStateOf(false) }
    var loading by remember { mutableStateOf(false) }
    // version is held as a MutableIntState so it can be handed to SaveCampaignStatusAction
    // together with noticeState. Incrementing it reloads the data without changing the selection.
    val versionState = remember { mutableIntStateOf(0) }
    var version by versionState
    var error by remember(scope, origin) { mutableStateOf<String?>(null) }
    val noticeState = remember(scope, origin) { mutableStateOf<String?>(null) }
    var notice by noticeState
    // Counts copy presses and is passed to CommercialWorkspace; it restarts at zero with each new
    // selection.
    var attempts by remember(scope, origin, selected) { mutableStateOf(0) }
    val scroll = rememberLazyListState()
    // Coroutines launched in this scope are not tied to a single recomposition, but they are
    // cancelled when the screen leaves composition.
    val scopeValue = rememberCoroutineScope()

    // Results are applied only while the session and server this screen was opened for are still active.
    fun current() = ApiProvider.currentScope == scope && ApiProvider.baseURL == origin

    // Restarts on any key change and cancels the previous run. The list is fetched on every run,
    // and a form is fetched only when something is selected.
    LaunchedEffect(scope, origin, selected, version) {
        loading = true
        error = null
        // The selection is captured before the suspending calls, so a result for an id the user
        // has already left is dropped.
        val trigger = selected
        try {
            val nextList = ApiProvider.api.campaigns()
            val nextForm = trigger?.let { ApiProvider.api.campaignForm(it) }
            // Both checks must hold; otherwise a response for an old session, server or selection
            // would overwrite newer state.
            if (current() && selected == trigger) {
                list = nextList
                form = nextForm
                // The edited values start as each field's server value, keyed by field key. With
                // no form this becomes an empty map.
                values = nextForm?.sections.orEmpty()
                    .flatMap { section -> section.fields }
                    .associate { field -> field.key to field.value }
            }
        } catch (e: CancellationException) {
            // Rethrown so that a superseded run stops quietly instead of showing an error banner.
            throw e
        } catch (e: Exception) {
            if (current()) {
                error = e.userMessage("Kampanya bilgileri yüklenemedi.")
            }
        } finally {
            // Cleared even after cancellation; the newer run sets it again at its start.
            loading = false
        }
    }

    // From a record opened inside the screen, closing returns to the list. From the list, or from
    // the record the screen was opened with, it leaves through back.
    fun close() {
        if (selected != null && selected != initialId) {
            selected = null
            notice = null
        } else {
            back()
        }
    }
    // System back is ignored while a write is in flight.
    BackHandler {
        if (!saving) close()
    }

    // Runs one write action with the list's token. It does nothing when no list (and so no token)
    // is loaded, when another write or a load is running, or when the session has changed. saving
    // is set before the launch, so a second tap is refused at once. Any non-cancellation
    // exception, including the validation IllegalArgumentException thrown by save and copy,
    // becomes the error banner.
    fun mutate(action: suspend (String) -> Unit) {
        val token = list?.token ?: return
        if (saving || loading || !current()) return
        saving = true
        notice = null
        error = null
        scopeValue.launch {
            try {
                action(token)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (current()) {
                    error = e.userMessage("Kampanya işlemi tamamlanamadı.")
                }
            } finally {
                saving = false
            }
        }
    }

    // The title shows the form's code, falls back to its name when the code is blank, and uses the
    // plain heading when no form is loaded.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        form?.code?.ifBlank { form?.name }
                            ?: "Kampanyalar",
                    )
                },
                navigationIcon = {
                    IconButton(
                        onClick = ::close,
                        enabled = !saving,
                        modifier = Modifier.appControlSizing(),
                    ) {
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Geri",
                        )
                    }
                },
                actions = {
                    if (selected == null) {
                        // Refresh appears only on the list view; bumping version reloads the data
                        // and keeps the selection.
                        IconButton(
                            onClick = {
                                notice = null
                                version += 1
                            },
                            enabled = !loading && !saving,
                            modifier = Modifier.appControlSizing(),
                        ) {
                            Icon(Icons.Default.Refresh, contentDescription = "Yenile")
                        }
                    }
                },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            state = scroll,
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The spinner row is added above any content that is already loaded, so the list stays
            // visible during a reload.
            if (loading) {
                item {
                    Row(
                        modifier = Modifier.fillMaxWidth().testTag("campaigns.loading"),
                        horizontalArrangement = Arrangement.Center,
                    ) {
                        CircularProgressIndicator()
                    }
                }
            }
            error?.let { message ->
                item {
                    ScreenError(
                        message = message,
                        onCloseAction = { error = null },
                        closeDescription = "Hatayı kapat",
                        modifier = Modifier.testTag("campaigns.error"),
                    ) {
                        // Retry repeats the last load through a version bump; it does not repeat a
                        // failed write.
                        TextButton({ version += 1 }, Modifier.testTag("campaigns.retry"), enabled = !loading && !saving) { Text("Yeniden dene") }
                    }
                }
            }
            // Notices hold server messages returned by writes. They stay until dismissed, until a
            // navigation clears them, or until the next write starts.
            notice?.let {
                item {
                    Row(
                        modifier = Modifier.fillMaxWidth().testTag("campaigns.notice"),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(it, Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
                        IconButton({ notice = null }, modifier = Modifier.appControlSizing()) { Icon(Icons.Default.Close, "Bildirimi kapat") }
                    }
                }
            }
            when (selected) {
                null -> {
                    item {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("Kampanyalar", style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                            // Selecting 0 switches to the detail branch, and the effect then
                            // fetches the form for id 0.
                            FilledTonalButton(
                                onClick = {
                                    notice = null
                                    error = null
                                    selected = 0
                                },
                                enabled = !loading && !saving,
                                modifier = Modifier.testTag("campaigns.new"),
                            ) {
                                Text("Yeni Kampanya")
                            }
                        }
                    }
                    // Before the first load finishes, list is null, so the empty card is shown
                    // then as well.
                    val records = list?.records.orEmpty()
                    if (records.isEmpty()) {
                        item {
                            OutlinedCard(
                                modifier = Modifier.fillMaxWidth().testTag("campaigns.empty"),
                                shape = AppShapes.Action,
                            ) {
                                Column(
                                    Modifier.fillMaxWidth().padding(18.dp),
                                    verticalArrangement = Arrangement.spacedBy(4.dp),
                                ) {
                                    Text("Kayıtlı kampanya yok.", style = MaterialTheme.typography.titleSmall)
                                    Text(
                                        "Yeni kampanya oluşturmak için Yeni Kampanya'yı kullanın.",
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                }
                            }
                        }
                    }
                    // Rows are keyed by record id so they keep their identity across reloads.
                    items(records, key = { it.id }, contentType = { "campaign" }) { record ->
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = AppShapes.PanelSheet,
                        ) {
                            Row(
                                Modifier.fillMaxWidth().padding(12.dp),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Column(Modifier.weight(1f)) {
                                    Text(record.kind, style = MaterialTheme.typography.labelSmall)
                                    Text(
                                        record.code.ifBlank { record.name },
                                        style = MaterialTheme.typography.titleSmall,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                    )
                                    Text(
                                        record.subtitle,
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                }
                                // Only records whose lifecycle is exactly "Active" get an end
                                // button; every other record gets the open button instead, so
                                // active records cannot be opened from this list.
                                if (record.lifecycle == "Active") {
                                    OutlinedButton(
                                        {
                                            // Ending a campaign shows the server's message and
                                            // reloads the list without changing the selection.
                                            mutate { token ->
                                                val message = ApiProvider.api.endCampaign(token, record.id)
                                                if (current()) {
                                                    notice = message
                                                    version += 1
                                                }
                                            }
                                        },
                                        modifier = Modifier.testTag("campaigns.end.${record.id}"),
                                        enabled = !loading && !saving,
                                    ) { Text("Bitir") }
                                } else {
                                    Button(
                                        {
                                            notice = null
                                            error = null
                                            selected = record.id
                                        },
                                        modifier = Modifier.testTag("campaigns.open.${record.id}"),
                                        enabled = !loading && !saving,
                                    ) { Text("İncele") }
                                }
                            }
                        }
                    }
                }
                else -> item {
                    // form is null while the selected record's form is loading. It also stays null
                    // after a failed load, in which case the spinner remains below the error
                    // banner.
                    if (form == null) {
                        Card(
                            Modifier.fillMaxWidth().testTag("campaigns.detail-loading"),
                            shape = AppShapes.PanelSheet,
                        ) {
                            Row(
                                Modifier.fillMaxWidth().padding(24.dp),
                                horizontalArrangement = Arrangement.Center,
                            ) {
                                CircularProgressIndicator()
                            }
                        }
                    } else {
                        Column(
                            modifier = Modifier.testTag("campaigns.detail"),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                            // Each edit replaces the values map with a copy that holds the new
                            // entry, so state observers see the change.
                            CommercialWorkspace(
                                form = form!!,
                                values = values,
                                enabled = !loading && !saving,
                                attempts = attempts,
                                change = { key, value ->
                                    values = values + (key to value)
                                    val fields = form?.sections.orEmpty().flatMap { it.fields }
                                    if (listOf("startsOn", "endsOn").any { it == key || it == "key" } &&
                                        fields.any { it.key == "startsOn" } &&
                                        fields.any { it.key == "endsOn" }
                                    ) {
                                        // The "key" entry is recomputed by campaignKey from the
                                        // already updated values.
                                        values = values + ("key" to campaignKey(values))
                                    }
                                },
                            )
                            // isCompact is read during composition and captured, so the lambda
                            // uses the layout size that applied when this item was composed.
                            val responsiveSelection = isCompact
                            // Switching records clears form and values at once, so the loading
                            // card shows until the new form arrives. On compact layouts the list
                            // also scrolls back to the top.
                            val chooseRecord: (Long) -> Unit = { id: Long ->
                                notice = null
                                error = null
                                selected = id
                                form = null
                                values = emptyMap()
                                if (responsiveSelection) {
                                    scopeValue.launch { scroll.scrollToItem(0) }
                                }
                            }
                            // The discovery panel appears only once a list has loaded, and it
                            // receives the current form's id and linkedId.
                            list?.let { data ->
                                CommercialDiscovery(
                                    list = data,
                                    formId = form!!.id,
                                    linkedId = form!!.linkedId,
                                    kind = "Campaign",
                                    enabled = !loading && !saving,
                                    select = chooseRecord,
                                )
                            }
                            // Saving validates all fields through campaignInput, whose callback
                            // throws so that the first problem reaches mutate and becomes the
                            // error banner. On success the screen returns to the list and reloads.
                            TextButton(
                                onClick = {
                                    mutate { token ->
                                        val campaign = form ?: return@mutate
                                        val message = ApiProvider.api.saveCampaign(
                                            token,
                                            campaign.id,
                                            campaignInput(campaign, values) { problem ->
                                                throw IllegalArgumentException(problem)
                                            } ?: throw IllegalArgumentException("Geçerli bir tarih girin. Başlangıç tarihinden önce olamaz."),
                                        )
                                        if (current()) {
                                            notice = message
                                            selected = null
                                            version += 1
                                        }
                                    }
                                },
                                enabled = !saving && !loading && form != null,
                                modifier = Modifier.appControlSizing(),
                            ) {
                                Text("Kaydet")
                            }
                            // A saved campaign is switched active or passive; the form and list reload.
                            form?.takeIf { it.id > 0 }?.let { campaign ->
                                TextButton(
                                    onClick = { scope?.let { mutate(SaveCampaignStatusAction(campaign, it, origin, noticeState, versionState)) } },
                                    enabled = !saving && !loading,
                                    modifier = Modifier.appControlSizing(),
                                ) {
                                    // The label follows the loaded form's active flag, so it
                                    // changes only after the reload that follows the write.
                                    Text(if (campaign.active) "Pasife al" else "Aktif et")
                                }
                            }
                            // attempts is bumped before mutate, so it counts a press even when
                            // mutate refuses it or validation fails. A successful copy keeps the
                            // current selection and only reloads.
                            TextButton(
                                onClick = {
                                    attempts += 1
                                    mutate { token ->
                                        val campaign = form ?: return@mutate
                                        val message = ApiProvider.api.createCampaignCopy(
                                            token,
                                            campaign.id,
                                            campaignInput(campaign, values) { problem ->
                                                throw IllegalArgumentException(problem)
                                            } ?: throw IllegalArgumentException("Geçerli bir tarih girin. Başlangıç tarihinden önce olamaz."),
                                        )
                                        if (current()) {
                                            notice = message
                                            version += 1
                                        }
                                    }
                                },
                                modifier = Modifier.testTag("campaigns.copy"),
                                enabled = !saving && !loading && form != null,
                            ) {
                                Text("Kopyadan oluştur")
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Builds the request body used by save and copy. Every field of every section is checked with
 * campaignProblem in order; the first message goes to invalid and null is returned. Otherwise
 * commercialInput converts the fields, and the form id is added under "id", replacing any field
 * with that key.
 */
internal fun campaignInput(
    form: CampaignForm,
    values: Map<String, String>,
    invalid: (String) -> Unit,
): JsonObject? {
    val fields = form.sections.flatMap { it.fields }
    fields.firstNotNullOfOrNull { campaignProblem(it, values) }?.let { problem ->
        invalid(problem)
        return null
    }
    return commercialInput(fields, values, invalid)
        ?.apply { addProperty("id", form.id) }
}

/**
 * Converts each field's edited text into a typed JsonObject property. On the first value that does
 * not convert, it calls invalid and returns null, discarding the properties added so far. A key
 * missing from values counts as empty text here, unlike in campaignProblem, which falls back to
 * field.value.
 */
fun commercialInput(
    fields: List<CommercialField>,
    values: Map<String, String>,
    invalid: (String) -> Unit,
): JsonObject? = JsonObject().apply {
    fields.forEach { field ->
        val raw = values[field.key].orEmpty()
        val text = raw.trim()
        // Blank input becomes JSON null only when the field also had no loaded value and is not a
        // text field. Text fields send an empty string instead, and so does a blank date that had
        // a loaded value.
        if (text.isEmpty() && field.value.isEmpty() && field.kind != "text") {
            add(field.key, JsonNull.INSTANCE)
            return@forEach
        }
        when (field.kind) {
            "toggle" -> addProperty(field.key, text == "true")
            // Choice values are sent as numeric identifiers.
            "choice", "integer" -> {
                if (text.isEmpty()) {
                    add(
                        field.key,
                        JsonNull.INSTANCE,
                    )
                    return@forEach
                }
                // Choice and integer text must parse as a Long. For example, "12" sends 12, while
                // "1.5" or "12a" stops the whole conversion.
                val number = text.toLongOrNull()
                if (number == null) {
                    invalid("${field.label} alanını kontrol edin.")
                    return null
                }
                addProperty(field.key, number)
            }
            "decimal" -> {
                if (text.isEmpty()) {
                    add(
                        field.key,
                        JsonNull.INSTANCE,
                    )
                    return@forEach
                }
                // A comma is accepted as the decimal separator, so "3,50" becomes 3.50 with
                // precision 3 and scale 2. More than 28 significant digits is rejected, and so is
                // a scale outside 0..28, such as the negative scale of "1E+5".
                val number = text.replace(',', '.').toBigDecimalOrNull()
                if (number == null || number.precision() > 28 || number.scale() !in 0..28) {
                    invalid("${field.label} alanına geçerli bir sayı girin.")
                    return null
                }
                addProperty(field.key, number)
            }
            else -> addProperty(field.key, text)
        }
    }
}

/**
 * A labelled switch row; only the Switch responds to taps, not the row.
 */
@Composable
private fun CampaignToggle(
    label: String,
    checked: Boolean,
    enabled: Boolean,
    change: (Boolean) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, Modifier.weight(1f))
        Switch(checked, change, enabled = enabled)
    }
}

/**
 * Renders one field according to its kind. choice and textChoice open the searchable picker,
 * toggle maps the text "true" to a switch, date opens the platform date dialog, and every other
 * kind is a text field. Values flow back as strings through change, and help text, when present,
 * follows the control.
 */
@Composable
fun NativeCommercialField(
    field: CommercialField,
    value: String,
    enabled: Boolean,
    change: (String) -> Unit,
) {
    when (field.kind) {
        "choice", "textChoice" -> CampaignChoice(field, value, enabled, change)
        "toggle" -> CampaignToggle(field.label, value == "true", enabled) {
            change(it.toString())
        }
        "date" -> {
            val context = LocalContext.current
            // The dialog opens on the stored date, or on today when the value does not parse.
            // DatePickerDialog months are zero-based, hence the minus one when opening and the
            // plus one in the callback.
            KobiOutlinedButton(
                onClick = {
                    val current = runCatching { LocalDate.parse(value) }
                        .getOrElse { LocalDate.now() }
                    DatePickerDialog(
                        context,
                        { _, year, month, day ->
                            change(LocalDate.of(year, month + 1, day).toString())
                        },
                        current.year,
                        current.monthValue - 1,
                        current.dayOfMonth,
                    ).show()
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = enabled,
            ) {
                // The button shows the raw ISO value after the label, which is empty while the
                // date is unset.
                Text("${field.label} · $value")
            }
        }
        else -> {
            // Multiline fields drop singleLine and start at three lines. Secret fields are masked
            // and use a password keyboard.
            val multiline = field.kind == "multiline"
            OutlinedTextField(
                value = value,
                onValueChange = change,
                modifier = Modifier.fillMaxWidth(),
                enabled = enabled,
                label = { Text(field.label) },
                singleLine = !multiline,
                minLines = if (multiline) 3 else 1,
                keyboardOptions = KeyboardOptions(
                    keyboardType = when (field.kind) {
                        "integer" -> KeyboardType.Number
                        "decimal" -> KeyboardType.Decimal
                        "secret" -> KeyboardType.Password
                        else -> KeyboardType.Text
                    },
                ),
                visualTransformation = if (field.kind == "secret") {
                    PasswordVisualTransformation()
                } else {
                    VisualTransformation.None
                },
            )
        }
    }
    field.help?.let {
        Text(
            it,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * A button and a dialog picker for one choice field. Opening the dialog clears the search, and
 * picking a choice reports its value through change and closes the dialog.
 */
@Composable
private fun CampaignChoice(
    field: CommercialField,
    value: String,
    enabled: Boolean,
    change: (String) -> Unit,
) {
    // open and query are remembered per call site, so each choice field keeps its own dialog
    // state.
    var open by remember { mutableStateOf(false) }
    var query by remember { mutableStateOf("") }
    val choices = field.choices.orEmpty()
    KobiOutlinedButton(
        onClick = {
            query = ""
            open = true
        },
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled,
    ) {
        // Shows the label of the choice whose value equals the current text, or the raw text when
        // no choice matches.
        val current = choices.firstOrNull { it.value == value }?.label ?: value
        Text("${field.label} · $current")
    }
    if (open) {
        AppDialog(
            onDismissRequest = { open = false },
        ) {
            Surface(
                shape = MaterialTheme.shapes.large,
            ) {
                Column(
                    Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Text(field.label, style = MaterialTheme.typography.titleMedium)
                    OutlinedTextField(
                        value = query,
                        onValueChange = { query = it },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                    )
                    // The search matches labels case-insensitively, and an empty query shows every
                    // choice.
                    choices.filter { it.label.contains(query, ignoreCase = true) }.forEach { choice ->
                        TextButton(
                            onClick = {
                                change(choice.value)
                                open = false
                            },
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            Text(choice.label)
                        }
                    }
                }
            }
        }
    }
}
