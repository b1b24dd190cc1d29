/*
 * A Compose screen for browsing sales-field survey definitions, editing or creating one, viewing
 * its responses and saving Excel workbooks through the system document picker. The screen holds a
 * route made of a mode and ids, and loads JSON for it from a path under the survey API whenever
 * the route, API identity, origin or retry counter changes. Template and export modes skip loading
 * and show only a save button. All writes go through a helper that runs one task at a time and
 * drops results once the API identity or base URL has changed. The editor keeps a draft keyed to
 * the loaded JSON and hands a payload map and an optional imported file name back to the screen's
 * save callback.
 */
package com.telmetix.app

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sId
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * The .xlsx MIME type, used both for the file the save picker creates and as the filter of the
 * import picker.
 */
private const val workbookMime =
    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"

/**
 * SurveyChoice uses each label's list index as the stage value, so reordering this list changes
 * what is sent. A survey with no stored stage starts at 1, the second label.
 */
val surveyStages = listOf(
    "Ziyaret başlangıcı",
    "Ziyaret sonu",
    "Satış öncesi",
    "Satış sonrası",
    "Tahsilat öncesi",
    "Tahsilat sonrası",
    "Servis öncesi",
    "Servis sonrası"
)

/**
 * The list index is the question type sent to the server. Types 3 and 4, the two choice kinds,
 * show a choices field and need at least one non-blank choice to pass validation.
 */
val surveyKinds = listOf(
    "Metin",
    "Sayı",
    "Evet / Hayır",
    "Tek seçim",
    "Çoklu seçim"
)

/**
 * Role ids paired with their checkbox labels. A new draft starts with only role 2 selected, and
 * the selected ids are sent sorted.
 */
val surveyUsers = listOf(
    1L to "Servis Elemanı",
    2L to "Satış Temsilcisi",
    3L to "Pazarlama Temsilcisi"
)

@Composable
fun SalesSurveyManagementScreen(
    initial: SurveyManagementRoute,
    close: () -> Unit
) {
    // Identity and origin are captured when the screen is composed. currentScope compares them
    // with the live values so that loads or errors arriving after an account or server switch are
    // ignored.
    val identity = ApiProvider.currentScope
    val origin = ApiProvider.baseURL
    val basePath = "api/v1/business/sales-field/surveys"
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    // Keyed on initial, identity and origin, so a new starting route or a switch of account or
    // server resets navigation.
    var route by remember(initial, identity, origin) { mutableStateOf(initial) }
    // Keyed on route, so every navigation clears the data to null and shows progress until the
    // effect below loads the new JSON.
    var data by remember(route, identity, origin) { mutableStateOf<JsonObject?>(null) }
    var search by remember(initial, identity, origin) { mutableStateOf(initial.search) }
    var active by remember(initial, identity, origin) { mutableStateOf(initial.active) }
    var routeFilter by remember(initial, identity, origin) {
        mutableStateOf(initial.routeId ?: 0L)
    }
    var error by remember(route, identity, origin) { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    var retry by remember { mutableIntStateOf(0) }
    // Holds the server path and suggested file name between launching the save picker and its
    // callback.
    var pendingFile by remember { mutableStateOf<Pair<String, String>?>(null) }
    val requestedId = route.id
    // Each pair holds a server path for downloadWorkbook and the file name the save picker
    // suggests.
    val template = "/satis-saha/anketler/musteri-sablonu" to "anket-musteri-sablonu.xlsx"
    val results = "/satis-saha/anketler/${requestedId}/sonuclar.xlsx" to
        "anket-${requestedId}-sonuclari.xlsx"

    // Goes from a single response to the response list, from the list to the form,
    // otherwise back to the initial route; closes when already there.
    fun back() {
        // Navigation is blocked while a task runs, so its result is not applied to a different
        // route.
        if (busy) return
        // When already at the initial route, close() runs and the return skips the assignment,
        // leaving route unchanged.
        route = if (route == initial) {
            close()
            return
        } else {
            // For example, "response" for survey 7 goes to "responses" for 7, then to "form" for
            // 7, and any other mode returns to the initial route.
            when (route.mode) {
                "response" -> SurveyManagementRoute("responses", requestedId)
                "responses" -> SurveyManagementRoute("form", requestedId)
                else -> initial
            }
        }
    }
    BackHandler { back() }

    // True only while the API scope and base URL are the ones this screen was composed with.
    fun currentScope() = identity == ApiProvider.currentScope &&
        origin == ApiProvider.baseURL

    // Runs one task at a time: a call made while busy, or after a scope switch, is dropped.
    // Cancellation is rethrown so the coroutine stops normally, and the finally clears busy on
    // success, failure and cancellation alike.
    fun work(block: suspend () -> Unit) {
        if (busy || !currentScope()) return
        busy = true
        error = null
        coroutineScope.launch {
            try {
                block()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (currentScope()) error = e.userMessage("Anket işlemi tamamlanamadı.")
            } finally {
                busy = false
            }
        }
    }

    // The target is null when the user dismisses the picker. pendingFile is cleared in every case,
    // so a later picker result cannot reuse an old request.
    val pickFile = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument(workbookMime)
    ) { target ->
        val file = pendingFile
        if (target != null && file != null) {
            work { downloadWorkbook(file, context, target, identity, origin) }
        }
        pendingFile = null
    }
    // pendingFile must be set before launching, because the picker callback reads it.
    fun saveWorkbook(file: Pair<String, String>) {
        pendingFile = file
        pickFile.launch(file.second)
    }

    // Restarts on route, scope or retry changes. Incrementing retry reloads the same route after
    // an error.
    LaunchedEffect(route, identity, origin, retry) {
        if (route.mode in setOf("template", "export")) return@LaunchedEffect
        try {
            // With id 7: "form" gives basePath/7/form, while a new survey without an id gives
            // basePath/form, and "response" with response 3 gives basePath/7/responses/3. Any
            // other mode loads the list at basePath.
            val path = when (route.mode) {
                "form" -> "$basePath${requestedId?.let { "/$it" }.orEmpty()}/form"
                "responses" -> "$basePath/$requestedId/responses"
                "response" -> "$basePath/$requestedId/responses/${route.response}"
                else -> basePath
            }
            val loaded = ApiProvider.api.salesRouteContent(path)
            if (currentScope()) data = loaded
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (currentScope()) error = e.userMessage("Anket yüklenemedi.")
        }
    }

    Scaffold(topBar = {
        PremiumTopBar("Anket tanımları", ::back)
    }) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
        ) {
            error?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(12.dp)) }
            if (busy) LinearProgressIndicator(Modifier.fillMaxWidth())
            val loaded = data
            // Template and export are tested first because data is never loaded for them and would
            // stay null.
            when {
                route.mode == "template" -> Button(
                    onClick = { saveWorkbook(template) },
                    enabled = !busy
                ) { Text("Müşteri şablonunu kaydet") }
                route.mode == "export" -> Button(
                    onClick = { saveWorkbook(results) },
                    enabled = !busy
                ) { Text("Sonuçları Excel olarak dışa aktar") }
                // While data is null, progress shows until an error appears, then a retry button
                // that bumps the retry key.
                loaded == null -> if (error == null) {
                    LinearProgressIndicator()
                } else TextButton(onClick = { retry += 1 }) { Text("Tekrar dene") }
                // openResponses is null when the route has no id, so a new survey shows no
                // responses button.
                route.mode == "form" -> SurveyManagementEditor(
                    data = loaded,
                    busy = busy,
                    downloadTemplate = { saveWorkbook(template) },
                    openResponses = requestedId?.let { { route = SurveyManagementRoute("responses", it) } },
                    save = { payload, file ->
                        saveSurvey(
                            basePath, loaded, identity, origin, route, { retry += 1 }, ::work, payload, file
                        )
                    }
                )
                else -> LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // List-style modes, other than form, template and export, are drawn from the
                    // loaded JSON with the current filters and the workbook-saving callback.
                    surveyList(
                        data = loaded,
                        route = route,
                        requestedIdValue = requestedId,
                        search = search,
                        active = active,
                        routeFilter = routeFilter,
                        results = results,
                        saveWorkbook = ::saveWorkbook,
                        open = { route = it },
                    )
                }
            }
        }
    }
}

/**
 * Edits a survey draft and checks it before handing a payload to save. Every draft field is
 * remembered with data as its key, so fresh JSON from a reload replaces unsaved edits.
 */
@Composable
private fun SurveyManagementEditor(
    data: JsonObject,
    busy: Boolean,
    downloadTemplate: () -> Unit,
    openResponses: (() -> Unit)?,
    save: (Map<String, Any?>, String?) -> Unit
) {
    // Absent for a new survey. Every field below then falls back to a default.
    val survey = data.get("survey")?.takeIf { it.isJsonObject }?.asJsonObject
    var name by remember(data) { mutableStateOf(survey?.sText("name").orEmpty()) }
    var routeId by remember(data) { mutableLongStateOf(survey?.sId("routeId") ?: 0L) }
    var start by remember(data) {
        // Defaults to today's date in the Europe/Istanbul zone as an ISO yyyy-MM-dd string, the
        // same format the date comparison in validation relies on.
        mutableStateOf(
            survey?.sText("startDate")
                ?: LocalDate.now(ZoneId.of("Europe/Istanbul")).toString()
        )
    }
    var end by remember(data) { mutableStateOf(survey?.sText("endDate").orEmpty()) }
    // Follows whether the current end date text is non-blank.
    val hasEnd = end.isNotBlank()
    var active by remember(data) { mutableStateOf(survey?.sBool("isActive") ?: true) }
    var stage by remember(data) { mutableIntStateOf((survey?.sId("stage") ?: 1L).toInt()) }
    var required by remember(data) { mutableStateOf(survey?.sBool("required") ?: false) }
    var users by remember(data) {
        mutableStateOf(survey?.getAsJsonArray("userTypes")?.map { it.asLong }?.toSet() ?: setOf(2L))
    }
    // Starts switched on when the stored survey already has customers attached.
    var selectedStores by remember(data) { mutableStateOf((survey?.sId("customerCount") ?: 0L) > 0L) }
    // Choices are stored as one string with one option per line. A survey without questions starts
    // with one blank draft.
    var questions by remember(data) {
        mutableStateOf(
            survey?.sRows("questions")?.map {
                SurveyQuestionDraft(
                    key = it.sText("key"),
                    text = it.sText("text"),
                    type = it.sId("type").toInt(),
                    required = it.sBool("required"),
                    choicesText = it.getAsJsonArray("choices")
                        ?.joinToString("\n") { choice -> choice.asString }
                        .orEmpty()
                )
            } ?: listOf(SurveyQuestionDraft())
        )
    }
    // Name of the imported customer workbook. It is null until a file is picked, and is reset when
    // data changes.
    var storeFile by remember(data) { mutableStateOf<String?>(null) }
    var fileError by remember { mutableStateOf<String?>(null) }
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val pickWorkbook = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { source ->
        if (source != null) {
            coroutineScope.launch {
                // importExcel receives callbacks to set or clear fileError, and its return value
                // becomes storeFile.
                storeFile = importExcel(context, source, { fileError = it }, { fileError = null })
            }
        }
    }
    LazyColumn(
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // A missing or zero id marks a new survey.
                SurveySectionTitle(if ((survey?.sId("id") ?: 0L) == 0L) "Yeni anket" else "Anket bilgileri", null)
                openResponses?.let {
                    TextButton(onClick = it, enabled = !busy) {
                        Text("${survey?.sId("responseCount") ?: 0} yanıtı görüntüle")
                    }
                }
                OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text("Anket adı") }, singleLine = true)
                SurveyChoice("Hedef rota", routeId, data.sRows("routes").map { it.sId("id") to it.sText("name") }, { routeId = it })
                SurveyDateField("Başlangıç", start, true) { start = it }
                SurveyDateField("Bitiş (isteğe bağlı)", end, true) { end = it }
                SurveyChoice(
                    "Süreç",
                    stage.toLong(),
                    surveyStages.mapIndexed { index, value -> index.toLong() to value },
                    { stage = it.toInt() }
                )
                SurveyFlag("Anket hedef kitleye açık", active) { active = it }
                SurveyFlag("Zorunlu", required) { required = it }
                Text("Kullanıcı tipi")
                surveyUsers.forEach { (role, label) ->
                    SurveyFlag(label, users.contains(role)) { selected ->
                        users = if (selected) users + role else users - role
                    }
                }
                SurveyFlag("Belirli müşteriler için", selectedStores) { selectedStores = it }
                if (selectedStores) {
                    Button(onClick = { pickWorkbook.launch(arrayOf(workbookMime)) }, enabled = !busy) {
                        Text("Müşteri çizelgesi seç")
                    }
                    storeFile?.let { Text(it) }
                    TextButton(onClick = downloadTemplate, enabled = !busy) {
                        Text("Müşteri şablonunu indir")
                    }
                }
                fileError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        }
        // Rows are keyed by question key, so keys must be unique within the list.
        items(questions, key = { it.key }) { row ->
            // Replaces the question with the same key as this row.
            fun change(next: SurveyQuestionDraft) {
                questions = questions.map { question ->
                    if (question.key == row.key) next else question
                }
            }
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // indexOf uses data-class equality, so the number follows the row's current
                // position in the list.
                Text("Soru ${questions.indexOf(row) + 1}", style = MaterialTheme.typography.titleSmall)
                OutlinedTextField(
                    row.text,
                    { change(row.copy(text = it)) },
                    Modifier.fillMaxWidth(),
                    label = { Text("Soru") },
                    singleLine = true
                )
                SurveyChoice(
                    "Cevap türü",
                    row.type.toLong(),
                    surveyKinds.mapIndexed { item, value -> item.toLong() to value },
                    { change(row.copy(type = it.toInt())) }
                )
                SurveyFlag("Zorunlu", row.required) { change(row.copy(required = it)) }
                // Types 3 and above are the choice kinds in surveyKinds.
                if (row.type >= 3) {
                    OutlinedTextField(
                        row.choicesText,
                        { change(row.copy(choicesText = it)) },
                        Modifier.fillMaxWidth(),
                        label = { Text("Seçenekler, her satıra bir seçenek") }
                    )
                }
                // Appends a blank draft at the end of the list.
                TextButton(onClick = { questions = questions + SurveyQuestionDraft() }) { Text("Soru ekle") }
                TextButton(
                    onClick = { questions = questions.filterNot { it.key == row.key }.ifEmpty { listOf(row) } },
                    enabled = questions.size > 1
                ) { Text("Soruyu kaldır") }
            }
        }
        item {
            // Questions with blank text are left out of the payload. Choices are split by line,
            // trimmed and blank lines dropped: "A\n  \n B " becomes ["A", "B"].
            val payloadQuestions = questions.mapNotNull { row ->
                val text = row.text.trim()
                if (text.isEmpty()) return@mapNotNull null
                mapOf(
                    "key" to row.key,
                    "text" to text,
                    "type" to row.type,
                    "required" to row.required,
                    "choices" to row.choicesText.lines().map(String::trim).filter(String::isNotEmpty)
                )
            }
            val validName = name.trim()
            // Requires a name, a chosen route, at least one non-blank question, choices for every
            // choice-type question and at least one user type. If an end date is entered, it must
            // not come before the start. ISO date strings compare in date order.
            val valid = validName.isNotEmpty() &&
                routeId != 0L &&
                payloadQuestions.isNotEmpty() &&
                payloadQuestions.none {
                    val choices = it["choices"] as? List<*>
                    (it["type"] as Int) >= 3 && choices.isNullOrEmpty()
                } &&
                users.isNotEmpty() &&
                !(hasEnd && end < start) &&
                !(selectedStores && storeFile == null && (survey?.sId("customerCount") ?: 0L) == 0L)
            // endDate is sent as null unless hasEnd is set and the end text is non-blank. The
            // customers flag is true when a file was picked, or when an existing survey keeps
            // customer targeting switched on.
            OutlinedButton(
                onClick = {
                    save(
                        mapOf(
                            "name" to validName,
                            "routeId" to routeId,
                            "startDate" to start,
                            "endDate" to if (hasEnd && end.isNotBlank()) end else null,
                            "isActive" to active,
                            "stage" to stage,
                            "required" to required,
                            "userTypes" to users.sorted(),
                            "customers" to (storeFile != null || (survey != null && selectedStores)),
                            "questions" to payloadQuestions
                        ),
                        storeFile
                    )
                },
                Modifier.fillMaxWidth(),
                enabled = !busy && valid
            ) { Text(if ((survey?.sId("id") ?: 0L) == 0L) "Anketi oluştur" else "Anketi kaydet") }
        }
    }
}

/**
 * A dropdown that shows "label · option" for the option whose id equals selected, or "Seçin" when
 * none matches, as with a route id of 0 before a route is chosen.
 */
@Composable
fun SurveyChoice(
    label: String,
    selected: Long,
    options: List<Pair<Long, String>>,
    update: (Long) -> Unit
) {
    var expanded by remember { mutableStateOf(false) }
    Box {
        TextButton(onClick = { expanded = true }) {
            Text("$label · ${options.firstOrNull { it.first == selected }?.second ?: "Seçin"}")
        }
        DropdownMenu(expanded, { expanded = false }) {
            // Picking an item reports its id through update and closes the menu.
            options.forEach { option ->
                DropdownMenuItem(
                    text = { Text(option.second) },
                    onClick = {
                        update(option.first)
                        expanded = false
                    }
                )
            }
        }
    }
}
