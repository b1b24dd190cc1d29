/*
 * Plain stand-ins for what the host lacks to print: the system print service and the PDF renderer.
 * Under Robolectric PrintManager has no service behind it; here it keeps each job handed to it (name,
 * document adapter and attributes), which tests read. Android's PDF renderer is native: here a document
 * has the pages its file declares (/Type /Page), each the size of the first /MediaBox, rendered blank.
 * Registered in src/test/resources/robolectric.properties.
 */
package com.telmetix.stubs

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintJob
import android.print.PrintManager
import java.io.FileInputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PrintManager::class)
class ShadowPrintManager {
    class Job(val name: String, val adapter: PrintDocumentAdapter, val attributes: PrintAttributes?)

    @Implementation
    fun print(name: String, adapter: PrintDocumentAdapter, attributes: PrintAttributes?): PrintJob? {
        jobs += Job(name, adapter, attributes)
        return null
    }

    companion object {
        /** The jobs handed to the print service, oldest first. */
        @JvmField val jobs = java.util.Collections.synchronizedList(mutableListOf<Job>())
    }
}

@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @RealObject private lateinit var real: PdfRenderer
    var pages = 0
    var width = 0
    var height = 0

    @Implementation
    fun __constructor__(input: ParcelFileDescriptor) {
        val text = FileInputStream(input.fileDescriptor).readBytes().toString(Charsets.ISO_8859_1)
        pages = Regex("/Type\\s*/Page(?![s\\w])").findAll(text).count()
        val box = Regex("/MediaBox\\s*\\[\\s*([\\d.]+)\\s+([\\d.]+)\\s+([\\d.]+)\\s+([\\d.]+)").find(text)?.groupValues?.drop(1)?.map { it.toFloat() }
        width = box?.let { (it[2] - it[0]).toInt() } ?: 0
        height = box?.let { (it[3] - it[1]).toInt() } ?: 0
    }

    @Implementation fun getPageCount() = pages

    @Implementation
    fun openPage(index: Int): PdfRenderer.Page {
        require(index in 0 until pages) { "Invalid page index" }
        return ReflectionHelpers.callConstructor(PdfRenderer.Page::class.java, ClassParameter.from(PdfRenderer::class.java, real), ClassParameter.from(Int::class.javaPrimitiveType!!, index))
    }

    @Implementation fun close() = Unit
}

@Implements(PdfRenderer.Page::class)
class ShadowPdfRendererPage {
    private var document: ShadowPdfRenderer? = null

    @Implementation
    fun __constructor__(renderer: PdfRenderer, index: Int) {
        document = Shadow.extract(renderer)
    }

    @Implementation fun getWidth() = document?.width ?: 0
    @Implementation fun getHeight() = document?.height ?: 0
    @Implementation fun render(destination: Bitmap, clip: Rect?, transform: Matrix?, mode: Int) = Unit
    @Implementation fun close() = Unit
}
