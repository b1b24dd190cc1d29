/*
 * Prints an HTML string by turning it into paginated PDF pages for the Android print framework.
 * onLayout lets PrintableMarkup split the markup into sections, lays each section out as text and
 * cuts it into page-height slices, which it stores in a field. onWrite reads that stored result
 * and draws only the requested slices into a PdfDocument. Both callbacks run on one single-thread
 * worker, so a write queued after a layout sees that layout's result.
 */
package com.telmetix.app

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import java.io.FileOutputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.roundToInt

internal class NativePrintAdapter(
    private val title: String,
    private val html: String,
    private val thermal: Boolean
) : PrintDocumentAdapter() {

    /**
     * One thread keeps layout and write jobs in submission order and stops them from touching
     * result at the same time.
     */
    private val worker: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Set only by a layout that finished without cancellation; onWrite fails while it is still
     * null.
     */
    private var result: LayoutResult? = null

    override fun onLayout(
        oldAttributes: PrintAttributes?,
        newAttributes: PrintAttributes,
        cancellationSignal: CancellationSignal,
        callback: LayoutResultCallback,
        extras: Bundle?
    ) {
        worker.execute {
            try {
                val layout = paginate(newAttributes, cancellationSignal)
                if (cancellationSignal.isCanceled) {
                    callback.onLayoutCancelled()
                    return@execute
                }
                result = layout
                val documentInfo = PrintDocumentInfo.Builder("$title.pdf")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(layout.pages.size)
                    .build()
                // The second argument reports the layout as changed whenever the new attributes
                // differ from the old ones, including the first layout, when oldAttributes is
                // null.
                callback.onLayoutFinished(documentInfo, oldAttributes != newAttributes)
            } catch (exception: Exception) {
                if (cancellationSignal.isCanceled) callback.onLayoutCancelled()
                else callback.onLayoutFailed("Belge yazdırmaya hazırlanamadı.")
            }
        }
    }

    private fun paginate(attributes: PrintAttributes, signal: CancellationSignal): LayoutResult {
        val mediaSize = attributes.mediaSize ?: PrintAttributes.MediaSize.ISO_A4
        val margins = attributes.minMargins ?: PrintAttributes.Margins.NO_MARGINS
        // Thermal output keeps at least a 6-point margin on each side and regular paper 34; the
        // printer's minimum wins only when larger, so a 250-mil margin gives 18 points and 34 is
        // used.
        val safeMargin = if (thermal) 6 else 34
        val left = maxOf(safeMargin, margins.leftMils.points)
        val top = maxOf(safeMargin, margins.topMils.points)
        val right = maxOf(safeMargin, margins.rightMils.points)
        val bottom = maxOf(safeMargin, margins.bottomMils.points)
        val width = mediaSize.widthMils.points
        val height = mediaSize.heightMils.points
        val textWidth = (width - left - right).coerceAtLeast(1)
        val pageHeight = (height - top - bottom).coerceAtLeast(1)
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = if (thermal) 8f else 10f
            typeface = Typeface.create(if (thermal) Typeface.MONOSPACE else Typeface.SANS_SERIF, Typeface.NORMAL)
        }
        val markup = PrintableMarkup(html)
        val pages = mutableListOf<Slice>()
        markup.sections.forEach { section ->
            signal.throwIfCanceled()
            val text = markup.render(section, minOf(textWidth, pageHeight))
            val layout = StaticLayout.Builder.obtain(text, 0, text.length, paint, textWidth)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .build()
            // Each slice takes at least one line, then adds lines while the slice still fits the page height.
            var line = 0
            while (line < layout.lineCount) {
                // With a pageHeight of 700 and 12-point lines starting at top 0, lines are added
                // while the next line's bottom stays within 700, so the slice ends at 696 after 58
                // lines and the next slice starts there.
                val start = layout.getLineTop(line)
                line++
                while (line < layout.lineCount && layout.getLineTop(line + 1) - start <= pageHeight) line++
                pages.add(Slice(layout, start, layout.getLineTop(line)))
            }
        }
        return LayoutResult(width, height, left, top, pages)
    }

    override fun onWrite(
        pages: Array<PageRange>,
        destination: ParcelFileDescriptor,
        cancellationSignal: CancellationSignal,
        callback: WriteResultCallback
    ) {
        worker.execute {
            try {
                // Writing needs a prior successful layout; without one the error is caught below
                // and reported as a write failure.
                val layout = result ?: error("Required value was null.")
                val written = mutableListOf<PageRange>()
                val pdf = PdfDocument()
                try {
                    layout.pages.forEachIndexed { index, slice ->
                        cancellationSignal.throwIfCanceled()
                        val printPage = index
                        // Slices outside every requested range are skipped, but the page number
                        // stays index + 1, so the PDF's page numbers can have gaps.
                        if (pages.none { printPage in it.start..it.end }) return@forEachIndexed
                        val pageInfo = PdfDocument.PageInfo.Builder(layout.width, layout.height, index + 1).create()
                        val pdfPage = pdf.startPage(pageInfo)
                        pdfPage.canvas.run {
                            translate(layout.left.toFloat(), layout.top.toFloat())
                            // Clipping to the slice height keeps the lines of later slices, which
                            // share the same StaticLayout, off this page.
                            clipRect(0, 0, layout.width - layout.left, minOf(slice.bottom - slice.top, layout.height - layout.top))
                            translate(0f, -slice.top.toFloat())
                            slice.layout.draw(this)
                        }
                        pdf.finishPage(pdfPage)
                        // Each written page is reported as its own single-page range.
                        written.add(PageRange(index, index))
                    }
                    // The file is written only after all chosen pages are drawn, and this check
                    // avoids writing output for a job that was cancelled.
                    cancellationSignal.throwIfCanceled()
                    FileOutputStream(destination.fileDescriptor).use(pdf::writeTo)
                } finally {
                    // Closing in finally releases the document even when drawing or writing
                    // throws.
                    pdf.close()
                }
                callback.onWriteFinished(written.toTypedArray())
            } catch (exception: Exception) {
                if (cancellationSignal.isCanceled) callback.onWriteCancelled()
                else callback.onWriteFailed("Belge yazdırılamadı.")
            }
        }
    }

    /**
     * After shutdown the worker takes no further layout or write jobs.
     */
    override fun onFinish() { worker.shutdown() }

    // Converts thousandths of an inch to PDF points (1/72 inch).
    private val Int.points: Int get() = (this * 0.072f).roundToInt()
    /**
     * Vertical range of one page within a section's layout, from the top of its first line to the
     * bottom of its last.
     */
    private data class Slice(val layout: StaticLayout, val top: Int, val bottom: Int)
    /**
     * Page size and top-left text offset in points, shared by every slice.
     */
    private data class LayoutResult(val width: Int, val height: Int, val left: Int, val top: Int, val pages: List<Slice>)
}
