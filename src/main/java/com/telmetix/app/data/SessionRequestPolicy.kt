/*
 * Runs a session request with a time limit, raising SocketTimeoutException on expiry.
 */
package com.telmetix.app.data

import java.net.SocketTimeoutException
import kotlinx.coroutines.withTimeoutOrNull

object SessionRequestPolicy {
    /**
     * Default limit is 15 seconds; exceptions thrown by request propagate unchanged.
     */
    suspend fun <T> await(timeoutMillis: Long = 15_000, request: suspend () -> T): T =
        withTimeoutOrNull(timeoutMillis) { Result.success(request()) }
            ?.getOrThrow()
            ?: throw SocketTimeoutException("Oturum kontrolü zamanında yanıt vermedi.")
}
