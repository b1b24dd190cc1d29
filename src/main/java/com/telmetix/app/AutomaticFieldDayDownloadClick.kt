/*
 * Click handler for the field-day download button. It holds every piece of state the download
 * needs, so a composable can pass it as a plain () -> Unit. Each click checks the success state
 * first. Only when success is unset does it start automaticFieldDayDownload, handing over the
 * store, session scope, base, permissions and the busy, error, fallback, code, step and prompt
 * states for it to update.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.FieldDayStore
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AutomaticFieldDayDownloadClick(
    private val coroutine: CoroutineScope,
    private val success: MutableState<Boolean>,
    private val prompt: MutableState<Boolean>,
    private val store: FieldDayStore,
    private val scope: MobileSessionScope,
    private val context: Context,
    private val base: String,
    private val permissions: Set<String>,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val cachedFallback: MutableState<Boolean>,
    private val downloadCode: MutableState<String>,
    private val transferStep: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        // After a successful download the button only closes the prompt.
        if (isSuccess(success)) {
            setPrompt(prompt, false)
        } else {
            // The download is launched rather than awaited, so invoke returns at once and results
            // arrive through the passed states.
            coroutine.launch {
                automaticFieldDayDownload(
                    store,
                    scope,
                    context,
                    base,
                    permissions,
                    busy,
                    error,
                    success,
                    cachedFallback,
                    downloadCode,
                    transferStep,
                    prompt
                )
            }
        }
    }
}
