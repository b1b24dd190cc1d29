/*
 * Writes media bytes to a chosen Uri on the IO dispatcher and turns failures into a user message.
 * Cancellation is rethrown so the coroutine still stops.
 */
package com.telmetix.app

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.telmetix.app.data.MobileSessionScope

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveMediaFile(
    context: Context,
    uri: Uri,
    identity: MobileSessionScope,
    origin: String,
    content: ByteArray,
    errorState: MutableState<String?>
) {
    try {
        withContext(Dispatchers.IO) {
            writeMediaBytes(context, uri, identity, origin, content)
        }
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        // An error is shown only while the same session identity and origin are current; stale
        // failures are dropped silently.
        if (isCurrent(identity, origin)) {
            errorState.value = error.userMessage("Dosya kaydedilemedi.")
        }
    }
}
