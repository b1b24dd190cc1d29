/*
 * Validates print routes and shows a print preview for them. businessPrintRoute accepts only known
 * paths with an exact set of filters, and returns null for anything else. The screen sends the
 * route path and filters, with the chosen paper, to the API and reads the reply. A reply starting
 * with the PDF signature is written to a cache file and rendered through labelPreview; any other
 * reply is treated as HTML, and nativeSheet cuts out the print sheet and picks its page size.
 * Origin and session scope are captured when a load starts and checked again before a result is
 * stored, and temporary PDF files are deleted once replaced or left.
 */
package com.telmetix.app

import android.print.PrintAttributes
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.LocalDate
import java.util.concurrent.CancellationException
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Keys are the path segments of documents printed by id. They feed the alternatives of
 * printDocumentPath and supply the screen title, so a key added here becomes routable.
 */
private val printTitles = mapOf(
    "satis-siparisleri" to "Satış siparişi",
    "satis-irsaliyeleri" to "Satış irsaliyesi",
    "satis-faturalari" to "Satış faturası",
    "satis-iadeleri" to "Satış iadesi",
    "alis-faturalari" to "Alış belgesi",
    "tahsilatlar" to "Tahsilat makbuzu",
    "kasa-yonetimi/gun-sonu" to "Gün sonu raporu",
)
/**
 * Matches for example /tahsilatlar/42/yazdir: group 1 is the kind, group 2 an id without a leading
 * zero, and group 3 the output. Because kasa-yonetimi/gun-sonu holds a slash, its path has one
 * more segment.
 */
private val printDocumentPath = Regex(
    "^/(${printTitles.keys.joinToString("|")})/([1-9][0-9]*)/(yazdir|whatsapp-pdf)$",
)
/**
 * Captures the attributes (group 1) and inner markup (group 2) of the first main element whose tag
 * carries data-print-sheet. The lookahead requires that name to end at whitespace, = or >, so
 * data-print-sheets does not qualify. The lazy body stops at the first closing main tag.
 */
private val printSheet = Regex(
    """<main\b(?=[^>]*\bdata-print-sheet(?:\s|=|>))([^>]*)>(.*?)</main\s*>""",
    setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL),
)

/**
 * Filter keys must match exactly, so an extra or missing key rejects the route.
 */
internal fun businessPrintRoute(path: String, filters: Map<String, String>): BusinessPrintRoute? {
    val title = when {
        path == "/musteri-cari/yazdir" -> {
            // Here paper is the only optional key: customerId, dateFrom and dateTo plus paper
            // passes, but any other key fails.
            if (filters.keys - setOf("paper") != setOf("customerId", "dateFrom", "dateTo")) return null
            // A missing or non-numeric id becomes 0 and is rejected along with negative ids.
            if ((filters["customerId"]?.toLongOrNull() ?: 0L) <= 0L) return null
            // Both dates must parse as ISO yyyy-MM-dd, and a failure on either one rejects the
            // route.
            if (listOf("dateFrom", "dateTo").any { key ->
                    runCatching { LocalDate.parse(filters[key]) }.isFailure
                }
            ) return null
            "Cari hesap ekstresi"
        }
        // The sales report takes no paper key, so the paper check below never fires for it.
        path == "/raporlar/satis/pdf" -> {
            if (filters.keys != setOf("from", "to") || filters.values.any { value ->
                    runCatching { LocalDate.parse(value) }.isFailure
                }
            ) return null
            "Satış raporu"
        }
        else -> {
            if (filters.keys.any { it != "paper" }) return null
            val match = printDocumentPath.matchEntire(path) ?: return null
            // The regex already ensures digits, so this only rejects ids too long for a Long.
            if (match.groupValues[2].toLongOrNull() == null) return null
            val kind = match.groupValues[1]
            // The whatsapp-pdf output is allowed only for sales invoices and collections.
            if (
                match.groupValues[3] == "whatsapp-pdf" &&
                kind !in setOf("satis-faturalari", "tahsilatlar")
            ) return null
            // getValue cannot throw here, because group 1 can only be one of the map's keys.
            printTitles.getValue(kind)
        }
    }
    val paper = filters["paper"]
    if (paper != null && paper !in setOf("a4", "a5", "thermal")) return null
    return BusinessPrintRoute(path, title, filters)
}

/**
 * Throws IllegalStateException with a user-facing message when no print sheet is found, and the
 * screen's catch turns that into its error text.
 */
private fun nativeSheet(html: String): NativePrintSheet {
    val match = printSheet.find(html) ?: error("Bu belge yazdırılamıyor.")
    val attrs = match.groupValues[1]
    // Attributes are searched only inside the main tag. An unknown or missing mode gives null and
    // falls through to A4.
    val mode = Regex("data-paper-mode=[\"'](a4|a5|thermal)[\"']").find(attrs)
        ?.groupValues?.get(1)
    // Accepts only 58 or 80, optionally written with trailing zero decimals such as 58.0 or 80.00.
    val width = Regex(
        "data-paper-width-mm=[\"'](58|80)(?:\\.0+)?[\"']",
    ).find(attrs)?.groupValues?.get(1)?.toIntOrNull()
    val body = match.groupValues[2]
    return when {
        // Thermal output needs a known width; a thermal mode without one prints on A4. The body is
        // narrowed by 4 mm, for example to 54 mm on 58 mm paper. The width in mils is 58 / 25.4 *
        // 1000 = 2283.46, rounded to 2283, and 80 mm gives 3150.
        mode == "thermal" && width != null -> NativePrintSheet(
            "<style>body{width:${width - 4}mm}</style>$body",
            PrintAttributes.MediaSize(
                "receipt-$width",
                "$width mm",
                (width / 25.4 * 1000).roundToInt(),
                // 200 mm in mils
                7874,
            ),
        )
        mode == "a5" -> NativePrintSheet(body, PrintAttributes.MediaSize.ISO_A5)
        else -> NativePrintSheet(body, PrintAttributes.MediaSize.ISO_A4)
    }
}

/**
 * Loads the document for route and shows either a rendered PDF or an HTML sheet, each with a print
 * button. close is called from the top bar and from the system back action.
 */
@Composable
internal fun NativeBusinessPrintScreen(
    route: BusinessPrintRoute,
    close: () -> Unit,
) {
    val context = LocalContext.current
    val origin = ApiProvider.baseURL
    val scope = ApiProvider.currentScope
    // All result state is keyed on route, origin and scope, so a new route or session starts
    // blank. An empty paper means the document's own default.
    var paper by remember(route, origin, scope) {
        mutableStateOf(route.filters["paper"] ?: "")
    }
    var pdf by remember(route, origin, scope) { mutableStateOf<LabelPreview?>(null) }
    var sheet by remember(route, origin, scope) { mutableStateOf<NativePrintSheet?>(null) }
    var error by remember(route, origin, scope) { mutableStateOf<String?>(null) }
    // Not keyed: bumping it only reruns the load effect.
    var retry by remember { mutableIntStateOf(0) }
    val preview = pdf
    // Deletes the temporary PDF of the previous preview whenever pdf changes, including when a
    // reload clears it, and when the screen leaves composition.
    DisposableEffect(preview) {
        onDispose { preview?.file?.delete() }
    }
    // Any key change cancels the running load and starts a new one. Clearing all three states
    // first brings back the progress bar.
    LaunchedEffect(route, paper, retry, origin, scope) {
        pdf = null
        sheet = null
        error = null
        try {
            // Replaces any paper value from the route with the current choice, and leaves the key
            // out when the choice is empty.
            val filters = (route.filters - "paper") +
                listOf("paper" to paper).filter { it.second.isNotEmpty() }.toMap()
            val response = ApiProvider.api.businessPrint(
                route.path.removePrefix("/"),
                filters,
            )
            // Reads the body into memory off the main thread and closes the response on success or
            // failure.
            val bytes = withContext(Dispatchers.IO) {
                response.use {
                    ByteArrayOutputStream().also { output ->
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                        it.byteStream().use { input ->
                            while (true) {
                                val count = input.read(buffer)
                                if (count < 0) break
                                // Caps the body at 12 MiB. require throws
                                // IllegalArgumentException, which reaches the generic catch and
                                // shows the error.
                                require(output.size() + count <= 12 * 1024 * 1024)
                                output.write(buffer, 0, count)
                            }
                        }
                    }.toByteArray()
                }
            }
            // Drop the result if the server or session changed meanwhile
            if (!isCurrentSession(origin, scope)) return@LaunchedEffect
            // Detects a PDF by its leading bytes rather than by content type; anything else is
            // decoded as UTF-8 HTML.
            if (
                bytes.size >= 5 &&
                bytes.copyOfRange(0, 5).decodeToString() == "%PDF-"
            ) {
                val rendered = withContext(Dispatchers.IO) {
                    File.createTempFile("business-print-", ".pdf", context.cacheDir)
                        .let { file ->
                            try {
                                file.writeBytes(bytes)
                                labelPreview(file)
                            } catch (cause: Exception) {
                                // Removes the temporary file when writing or rendering fails, so
                                // only a returned preview owns a file.
                                file.delete()
                                throw cause
                            }
                        }
                }
                // A session change during rendering discards the new file, because the
                // DisposableEffect only deletes files that were stored in pdf.
                if (isCurrentSession(origin, scope)) pdf = rendered else rendered.file.delete()
            } else {
                // A route with pdfOnly set must receive a PDF; otherwise check throws and the user
                // sees the error.
                check(!route.pdfOnly)
                sheet = nativeSheet(bytes.decodeToString())
            }
        } catch (cause: CancellationException) {
            throw cause
        } catch (cause: Exception) {
            // Errors from a session that is no longer current are dropped without a message.
            if (isCurrentSession(origin, scope)) {
                error = userMessage(cause, "Belge önizlemesi açılamadı.")
            }
        }
    }
    BackHandler(onBack = close)
    Scaffold(
        topBar = { PremiumTopBar(route.title, close) },
    ) { inset ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(inset)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The paper choice is offered only while no PDF preview is shown and the route is not
            // pdfOnly. Changing it restarts the load.
            if (!route.pdfOnly && pdf == null) {
                val papers = listOf(
                    "" to "Belge varsayılanı",
                    "a4" to "A4",
                    "a5" to "A5",
                    "thermal" to "Termal",
                )
                // Choices are keyed by list index, and a paper value missing from the list gives
                // index -1. The callback maps the picked index back to its paper code.
                QuoteChoice(
                    "Kâğıt",
                    papers.indexOfFirst { it.first == paper }.toLong(),
                    papers.mapIndexed { index, value ->
                        index.toLong() to value.second
                    }.toMap(),
                ) { paper = papers[it.toInt()].first }
            }
            // Display order is PDF preview first, then HTML sheet, then a progress bar while no
            // error is set.
            pdf?.let { preview ->
                Button(
                    onClick = {
                        runCatching { printLabel(context, preview, route.title) }
                            .onFailure { error = "Yazdırma başlatılamadı." }
                    },
                ) { Text("Yazdır") }
                Text("${preview.pages} sayfa")
                Image(
                    bitmap = preview.bitmap.asImageBitmap(),
                    contentDescription = route.title,
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                )
            } ?: sheet?.let { preview ->
                Button(
                    onClick = {
                        printServiceDocument(
                            context,
                            route.title,
                            preview.html,
                            preview.paper,
                        ) { error = "Yazdırma başlatılamadı." }
                    },
                ) { Text("Yazdır") }
                NativeDocumentPreview(
                    preview.html,
                    Modifier
                        .fillMaxWidth()
                        .weight(1f),
                )
            } ?: run {
                if (error == null) {
                    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                }
            }
            // Shows load errors and print-start failures alike. The retry button bumps retry,
            // which relaunches the load with the same paper.
            error?.let {
                Text(it, color = MaterialTheme.colorScheme.error)
                TextButton(onClick = { retry += 1 }) { Text("Tekrar dene") }
            }
        }
    }
}

/**
 * True only when both the base URL and the session scope still equal the values captured when the
 * load started.
 */
private fun isCurrentSession(origin: String, scope: MobileSessionScope?): Boolean =
    ApiProvider.baseURL == origin && ApiProvider.currentScope == scope
