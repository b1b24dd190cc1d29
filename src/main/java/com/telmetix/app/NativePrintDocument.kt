/*
 * Turns HTML documents into a selectable on-screen preview and an Android print job. The preview
 * renders each section of PrintableMarkup into one TextView, and printing hands the HTML to
 * NativePrintAdapter. The shared patterns match head, style and script blocks, page-break
 * sections, inline SVG signatures with their polyline points, and base64 image data URLs. A CSS
 * body width of 54 or 76 mm marks a receipt, which decides the paper size, the margins and the
 * adapter's mode.
 */
package com.telmetix.app

import android.content.Context
import android.graphics.Color
import android.print.PrintAttributes
import android.print.PrintAttributes.MediaSize
import android.print.PrintJob
import android.print.PrintManager
import android.text.SpannableStringBuilder
import android.widget.TextView
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import kotlin.math.roundToInt

val documentHeader = Regex("<(head|style|script)\\b[^>]*>.*?</\\1>", setOf(
    RegexOption.IGNORE_CASE,
    RegexOption.DOT_MATCHES_ALL,
))
val pageBreak = Regex("<section\\b[^>]*break-before\\s*:\\s*page[^>]*>", RegexOption.IGNORE_CASE)
val signature = Regex("<svg\\b[^>]*>.*?</svg>", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))
val strokePoints = Regex("<polyline\\b[^>]*points=['\"]([^'\"]*)")
val embeddedImage = Regex("data:image/(?:png|jpe?g|webp);base64,(.+)", RegexOption.IGNORE_CASE)
private val thermalWidth = Regex("body\\s*\\{\\s*width\\s*:\\s*(54|76)mm")

@Composable
internal fun NativeDocumentPreview(html: String, modifier: Modifier) {
    val density = LocalDensity.current
    BoxWithConstraints(modifier = modifier) {
        val padding = with(density) { 16.dp.roundToPx() }
        // Takes 16 dp of padding off each side. The floor of 1 keeps the render width positive
        // when the box is narrower than its padding.
        val width = (constraints.maxWidth - padding * 2).coerceAtLeast(1)
        // Keyed on html and width, so sections are rendered again only when the markup or the
        // available width changes.
        val content = remember(html, width) {
            val markup = PrintableMarkup(html)
            val output = SpannableStringBuilder()
            markup.sections.forEachIndexed { index, section ->
                if (index > 0) output.append("\n\n")
                output.append(markup.render(section, width))
            }
            output
        }
        AndroidView(
            factory = { context -> TextView(context).apply {
                setBackgroundColor(Color.WHITE)
                setTextColor(Color.rgb(24, 39, 57))
                textSize = 14f
                setTextIsSelectable(true)
            } },
            modifier = Modifier.verticalScroll(rememberScrollState()),
            update = { view ->
                view.setPadding(padding, padding, padding, padding)
                view.text = content
            },
        )
    }
}

internal fun printServiceDocument(
    context: Context,
    title: String,
    html: String,
    mediaSize: MediaSize? = MediaSize.ISO_A4,
    onFailure: () -> Unit,
): PrintJob? {
    // Thermal receipt width from the document CSS, plus a small margin in millimetres
    val receiptWidth = thermalWidth.find(html)?.groupValues?.get(1)?.toIntOrNull()?.plus(4)
    // The A4 default wins unless the caller passes null. Only then does a receipt width become a
    // custom size in thousandths of an inch: for example, 76 + 4 = 80 mm gives 80 / 25.4 * 1000 =
    // 3149.6, rounded to 3150.
    val paperSize = mediaSize ?: receiptWidth?.let { width ->
        MediaSize("receipt-$width", "$width mm", (width / 25.4 * 1000).roundToInt(), 7874)
    }
    val attributes = PrintAttributes.Builder()
        .apply {
            paperSize?.let { setMediaSize(it) }
            // Margins are dropped whenever a receipt width is found, even if an explicit media
            // size was passed.
            receiptWidth?.let { setMinMargins(PrintAttributes.Margins.NO_MARGINS) }
        }
        .build()
    // A missing PrintManager returns null without calling onFailure.
    return try {
        context.getSystemService(PrintManager::class.java)
            ?.print(title, NativePrintAdapter(title, html, receiptWidth != null), attributes)
    } catch (_: RuntimeException) {
        onFailure()
        null
    }
}
