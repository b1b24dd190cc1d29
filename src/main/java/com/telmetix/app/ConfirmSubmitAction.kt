/*
 * Handles the confirm button of the import confirmation dialog. Invoking it closes the dialog and
 * then calls submit with every piece of screen state it holds, plus confirm = true. It keeps only
 * references to shared Compose state and the coroutine scope, so whatever submit writes to busy,
 * error, preview or message reaches the screen that owns that state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope

import kotlinx.coroutines.CoroutineScope

// Tombol konfirmasi dialog: menutup dialog lalu mengirim impor yang sudah dikonfirmasi.
internal class ConfirmSubmitAction(
    private val confirm: MutableState<Boolean>,
    private val content: MutableState<ByteArray?>,
    private val form: MutableState<JsonObject?>,
    private val path: String,
    private val filename: MutableState<String?>,
    private val date: MutableState<String>,
    private val type: MutableIntState,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val preview: MutableState<JsonObject?>,
    private val message: MutableState<String?>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // The flag is cleared before submit runs, so the dialog is already closed when the request
        // starts.
        confirm.value = false
        submit(content, form, path, filename, date, type, identity, origin, preview, message, scope, busy, error, confirm = true)
    }
}
