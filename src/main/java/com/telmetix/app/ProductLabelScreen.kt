/*
 * Shows a product label screen that loads label options for one product, or for a batch when ids
 * are selected, and provides helpers that render a label PDF into a preview bitmap and send it to
 * the Android print framework. Loaded data is tied to the session scope and base URL captured at
 * composition, and isCurrent discards responses once either changes. The preview snapshot is
 * handed to disposePreview whenever it is replaced or leaves composition. printLabel gives the
 * print adapter its own temporary copy of the PDF, which the adapter streams whole or re-renders
 * page by page, and deletes it when the job finishes.
 */
package com.telmetix.app

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.pdf.PdfDocument
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.CancellationSignal
import android.os.OperationCanceledException
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintManager

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope

import java.io.File
import java.io.OutputStream
import java.util.concurrent.CancellationException

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProductLabelScreen(id: Long, selectedIds: List<Long> = emptyList(), back: () -> Unit) {
    val context = LocalContext.current
    val session = ApiProvider.currentScope
    val url = ApiProvider.baseURL
    val scope = rememberCoroutineScope()
    // Options, error and preview are keyed on id, session and URL, so they reset to null when any
    // of these changes, while paper, size and field choices are kept.
    val options = remember(id, session, url) { mutableStateOf<JsonObject?>(null) }
    val error = remember(id, session, url) { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    val paper = remember { mutableStateOf("roll") }
    val size = remember { mutableStateOf("70") }
    val direction = remember { mutableStateOf("auto") }
    // The default copy count is the number of selected ids, at least one: no selection gives "1"
    // and three selected ids give "3".
    val copies = remember { mutableStateOf(selectedIds.size.coerceAtLeast(1).toString()) }
    val fields = remember { mutableStateOf(setOf("company", "name", "barcode")) }
    val preview = remember(id, session, url) { mutableStateOf<LabelPreview?>(null) }

    val snapshot = preview.value
    // The key is the current preview object, so replacing or clearing the preview disposes the
    // previous snapshot, and leaving composition disposes the last one.
    DisposableEffect(snapshot) { onDispose { disposePreview(snapshot) } }
    // The effect restarts when any key changes, which cancels a load still in flight for the old
    // keys.
    LaunchedEffect(id, session, url, selectedIds) {
        try {
            val api = ApiProvider.api
            // An empty selection loads the options for the single product id. Otherwise a fresh
            // token and the ids payload are sent to the batch endpoint.
            val result = if (selectedIds.isEmpty()) api.productLabelOptions(id)
            else api.batchLabelOptions(labelToken(session, url), batchInput(selectedIds))
            // The result is stored only if the session and URL still match the captured ones, so a
            // late response from an earlier session is dropped.
            if (isCurrent(session, url)) options.value = result
        } catch (failure: CancellationException) {
            // Cancellation is rethrown so the coroutine ends normally instead of showing an error
            // message.
            throw failure
        } catch (failure: Exception) {
            if (isCurrent(session, url)) error.value = failure.userMessage("Etiket ayarları yüklenemedi.")
        }
    }
    // Back navigation is ignored while an operation is busy; the toolbar arrow is disabled for the
    // same reason.
    BackHandler { if (!busy.value) back() }

    // The list content is built by applying the block returned by ProductLabelListContent to the
    // LazyColumn scope. If there is no session, the lambda returns early and the list stays empty.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Ürün etiketi") },
                navigationIcon = {
                    IconButton(onClick = back, enabled = !busy.value) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, null)
                    }
                }
            )
        }
    ) { inset ->
        LazyColumn(
            Modifier.fillMaxSize().padding(inset),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) { ProductLabelListContent(
            busy, options, error, selectedIds, preview, fields, paper, size, direction, copies,
            scope, id, session ?: return@LazyColumn, url, context
        )(this) }
    }
}

/**
 * Drops the preview, which lets the DisposableEffect above dispose the old snapshot, and clears
 * any shown error.
 */
internal fun invalidate(preview: MutableState<LabelPreview?>, error: MutableState<String?>) {
    preview.value = null
    error.value = null
}

/**
 * Builds {"ids":[...]} and adds "options" only when options is given, so ids 4 and 9 without
 * options give {"ids":[4,9]}.
 */
internal fun batchInput(ids: List<Long>, options: JsonObject? = null) = JsonObject().apply {
    add("ids", JsonArray().apply { ids.forEach { add(it) } })
    options?.let { add("options", it) }
}

internal fun isCurrent(session: MobileSessionScope?, url: String): Boolean =
    session == ApiProvider.currentScope && url == ApiProvider.baseURL

/**
 * If the session or URL changed while the token was being fetched, the call throws a cancellation,
 * so a token from an old session is never returned.
 */
internal suspend fun labelToken(session: MobileSessionScope?, url: String): String {
    val token = ApiProvider.api.productLabelToken()["token"].asString
    if (!isCurrent(session, url)) throw CancellationException()
    return token
}

@Composable
internal fun LabelChoice(
    title: String,
    value: String,
    choices: Map<String, String>,
    enabled: Boolean,
    change: (String) -> Unit
) {
    val expanded = remember { mutableStateOf(false) }
    Box {
        // getValue throws if value is not a key of choices, so callers must pass a key that is in
        // the map.
        TextButton({ expanded.value = true }, enabled = enabled) { Text("$title · ${choices.getValue(value)}") }
        DropdownMenu(expanded.value, { expanded.value = false }) {
            choices.forEach { (key, label) ->
                DropdownMenuItem({ Text(label) }, {
                    change(key)
                    expanded.value = false
                })
            }
        }
    }
}

/**
 * Only the first page is rendered, at most 2x and with the longer side capped at 1200 px. A
 * 200×140 pt page gives 1200/200 = 6, capped to 2, so the bitmap is 400×280. The bitmap is filled
 * white first so unpainted areas are not transparent. The renderer and page are closed, but the
 * returned preview keeps the file, the bitmap, the total page count and the first page's size in
 * points.
 */
fun labelPreview(file: File): LabelPreview = PdfRenderer(
    ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
).use { renderer ->
    renderer.openPage(0).use { page ->
        val scale = minOf(2f, 1200f / maxOf(page.width, page.height))
        val bitmap = Bitmap.createBitmap(
            (page.width * scale).toInt(), (page.height * scale).toInt(), Bitmap.Config.ARGB_8888
        )
        bitmap.eraseColor(Color.WHITE)
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
        LabelPreview(file, bitmap, renderer.pageCount, page.width, page.height)
    }
}

fun printLabel(context: Context, preview: LabelPreview, title: String = "Ürün etiketi") {
    val manager = context.getSystemService(PrintManager::class.java)!!
    val file = File.createTempFile("print-label-", ".pdf", context.cacheDir)
    try {
        // The job reads its own temporary copy, so it does not depend on the preview file. The
        // media size uses the first page's size: 200 pt becomes (200000+36)/72 = 2778 mils.
        preview.file.copyTo(file, overwrite = true)
        // Page size in points converted to mils, rounded to nearest
        val media = PrintAttributes.MediaSize(
            "product-label", "Ürün etiketi", (preview.width * 1000 + 36) / 72, (preview.height * 1000 + 36) / 72
        )
        // The job asks for the label-sized media with no margins.
        manager.print(
            title,
            object : PrintDocumentAdapter() {
                override fun onLayout(
                    oldAttributes: PrintAttributes?,
                    newAttributes: PrintAttributes,
                    cancellationSignal: CancellationSignal,
                    callback: LayoutResultCallback,
                    extras: Bundle?
                ) {
                    // Layout always reports the preview's page count and says the content changed.
                    if (cancellationSignal.isCanceled) callback.onLayoutCancelled()
                    else callback.onLayoutFinished(
                        PrintDocumentInfo.Builder("urun-etiketi.pdf")
                            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                            .setPageCount(preview.pages)
                            .build(),
                        true
                    )
                }

                override fun onWrite(
                    pages: Array<PageRange>,
                    destination: ParcelFileDescriptor,
                    cancellationSignal: CancellationSignal,
                    callback: WriteResultCallback
                ) {
                    // The write runs on a separate thread, and every callback is called from that
                    // thread.
                    Thread {
                        try {
                            cancellationSignal.throwIfCanceled()
                            // Keeps the page indices that fall in any requested range. For
                            // example, with 3 pages and ranges 0..0 and 2..2, the result is [0,
                            // 2]. A range covering every page leads to a plain copy of the file.
                            val selected = (0 until preview.pages).filter { page ->
                                pages.any { page in it.start..it.end }
                            }
                            // AutoCloseOutputStream closes the destination descriptor when the
                            // block ends, including on failure.
                            ParcelFileDescriptor.AutoCloseOutputStream(destination).use { output ->
                                if (selected.size == preview.pages) file.inputStream().use { it.copyTo(output) }
                                else writeLabelPages(file, output, selected, cancellationSignal)
                            }
                            // Checks for cancellation again after writing, so a late cancel is
                            // reported as cancelled instead of finished.
                            cancellationSignal.throwIfCanceled()
                            callback.onWriteFinished(selected.map { PageRange(it, it) }.toTypedArray())
                        } catch (error: OperationCanceledException) {
                            callback.onWriteCancelled()
                        } catch (error: Exception) {
                            callback.onWriteFailed("Etiket dosyası yazılamadı.")
                        }
                    }.start()
                }

                // Deletes the temporary copy when the job ends; .let {} drops the Boolean result
                // so the override returns Unit.
                override fun onFinish() = file.delete().let {}
            },
            PrintAttributes.Builder().setMediaSize(media)
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build()
        )
    } catch (error: Exception) {
        // If setup or the print call throws, the temporary copy is removed here. Once print
        // returns, the adapter's onFinish is responsible for deleting it.
        file.delete()
        throw error
    }
}

/**
 * Builds a new PDF from the chosen pages. Each page is rendered at most 4x, with the longer side
 * capped at 2500 px, and drawn back into a page of the original point size. A 200×140 pt page
 * gives 2500/200 = 12.5, capped to 4, so an 800×560 bitmap is drawn into 200×140. Cancellation is
 * checked before each page.
 */
private fun writeLabelPages(
    file: File,
    destination: OutputStream,
    indices: List<Int>,
    signal: CancellationSignal
) {
    val document = PdfDocument()
    try {
        PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))
            .use { renderer ->
                indices.forEach { index ->
                    signal.throwIfCanceled()
                    renderer.openPage(index).use { page ->
                        val scale = minOf(4f, 2500f / maxOf(page.width, page.height))
                        val bitmap = Bitmap.createBitmap(
                            (page.width * scale).toInt(), (page.height * scale).toInt(),
                            Bitmap.Config.ARGB_8888
                        )
                        try {
                            bitmap.eraseColor(Color.WHITE)
                            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT)
                            // The page number is the source index plus one.
                            document.startPage(PdfDocument.PageInfo.Builder(
                                page.width, page.height, index + 1
                            ).create()).also { output ->
                                output.canvas.drawBitmap(
                                    bitmap, null, Rect(0, 0, page.width, page.height), null
                                )
                                document.finishPage(output)
                            }
                        } finally {
                            // Each bitmap is recycled right after its page is drawn, so only one
                            // page bitmap is held at a time.
                            bitmap.recycle()
                        }
                    }
                }
            }
        // The document is written only after every selected page is finished, and it is closed
        // even if writing fails.
        document.writeTo(destination)
    } finally {
        document.close()
    }
}

/**
 * linkedMapOf keeps insertion order, so code that iterates this map, as LabelChoice does with its
 * choices, lists sizes in this order.
 */
internal val labelSizes = linkedMapOf(
    "58" to "58 × 40 mm", "70" to "70 × 50 mm", "100" to "100 × 60 mm", "shelf" to "30 × 70 mm",
    "label40x30" to "40 × 30 mm", "label50x25" to "50 × 25 mm", "label50x30" to "50 × 30 mm",
    "label60x40" to "60 × 40 mm", "label70x40" to "70 × 40 mm"
)

/**
 * The screen's default field set (company, name, barcode) uses keys from this map.
 */
internal val labelFields = linkedMapOf(
    "company" to "Firma adı", "phone" to "Firma telefonu", "email" to "Firma e-postası",
    "address" to "Firma adresi", "social" to "Sosyal medya",
    "logo" to "Firma logosu", "name" to "Ürün adı", "code" to "Ürün kodu",
    "supplier" to "Tedarikçi ürün kodu", "barcode" to "Barkod ve numarası"
)
