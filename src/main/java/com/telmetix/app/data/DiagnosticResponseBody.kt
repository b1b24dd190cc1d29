package com.telmetix.app.data

import java.io.IOException
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer

/**
 * Wraps a response body so a failure while it is read, or a failed conversion tagged through
 * [failed], is reported once with its category.
 */
internal class DiagnosticResponseBody(
    private val delegate: ResponseBody,
    private val report: (String) -> Unit,
) : ResponseBody() {
    private var reported = false

    private val source: BufferedSource by lazy {
        object : ForwardingSource(delegate.source()) {
            override fun read(sink: Buffer, byteCount: Long): Long = try {
                super.read(sink, byteCount)
            } catch (failure: IOException) {
                failed(MobileDiagnostics.category(failure))
                throw failure
            }
        }.buffer()
    }

    override fun contentType(): MediaType? = delegate.contentType()

    override fun contentLength(): Long = delegate.contentLength()

    override fun source(): BufferedSource = source

    @Synchronized
    fun failed(category: String) {
        if (reported) return
        reported = true
        report(category)
    }
}
