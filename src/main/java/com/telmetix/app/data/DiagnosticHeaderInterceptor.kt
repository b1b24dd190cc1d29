/*
 * Stamps every outgoing request with request, device, platform and build headers and records
 * diagnostics about its outcome. The request's origin is compared with ApiProvider.baseURL to
 * decide whether the session scope is attached to a report. After a response, queued diagnostics
 * are flushed and the body is wrapped so a later failure is reported with its elapsed time; an
 * IOException is reported and rethrown.
 */
package com.telmetix.app.data

import android.os.Build
import java.io.IOException
import java.util.UUID
import okhttp3.Interceptor
import okhttp3.Response

internal class DiagnosticHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val base = original.url.newBuilder()
            .encodedPath("/")
            .query(null)
            .fragment(null)
            .build()
            .toString()
        // The scope is captured before the call, so a failure report names the session that sent
        // it.
        val scope = ApiProvider.currentScope.takeIf { base == ApiProvider.baseURL }
        val requestId = UUID.randomUUID().toString()
        val started = System.nanoTime()
        val request = original.newBuilder()
            .header("X-KobiSales-Request-Id", requestId)
            .header("X-KobiSales-Device-Id", ApiProvider.deviceId.orEmpty())
            .header("X-KobiSales-Platform", "android")
            .header("X-KobiSales-Device", "${Build.MANUFACTURER} ${Build.MODEL}; Android ${Build.VERSION.RELEASE}")
            .header("X-KobiSales-Build", "124")
            .build()
        // Requests to the diagnostics endpoint itself are neither flushed nor reported.
        val ownDiagnostic = original.url.encodedPath == "/api/v1/mobile/diagnostics"

        return try {
            chain.proceed(request).let {
                if (!ownDiagnostic) MobileDiagnostics.flush(base, ApiProvider.currentScope)
                if (!ownDiagnostic && it.body != null) {
                    // Elapsed time is nanoseconds divided by 1,000,000, e.g. 2,500,000,000 ns
                    // becomes 2500 ms.
                    it.newBuilder().body(DiagnosticResponseBody(it.body!!) { category ->
                        MobileDiagnostics.failure(base, scope, requestId, request.method, request.url.encodedPath, (System.nanoTime() - started) / 1_000_000, category)
                    }).build()
                } else {
                    it
                }
            }
        } catch (failure: IOException) {
            // A cancelled call is reported as "CANCELLED" rather than by the exception's category.
            if (!ownDiagnostic) MobileDiagnostics.failure(base, scope, requestId, request.method, request.url.encodedPath, (System.nanoTime() - started) / 1_000_000, if (chain.call().isCanceled()) "CANCELLED" else MobileDiagnostics.category(failure))
            throw failure
        }
    }
}
