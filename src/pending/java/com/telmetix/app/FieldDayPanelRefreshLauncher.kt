/*
 * Starts a data refresh in a new coroutine on the given scope and hands every input to
 * `FieldDayPanel$refreshData`. The Compose mutable states are passed in by reference, so the
 * refresh can change the busy, message, transfer step, fallback, download code and dialog values
 * that the panel reads.
 */
package com.telmetix.app

import android.content.Context

import androidx.compose.runtime.MutableState

import com.telmetix.app.data.FieldDayStore
import com.telmetix.app.data.MobileSessionScope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FieldDayPanelRefreshLauncher(
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val store: FieldDayStore,
    private val base: String,
    private val sessionScope: MobileSessionScope,
    private val permissions: Set<String>,
    private val busy: MutableState<Boolean>,
    private val message: MutableState<String?>,
    private val transferStep: MutableState<Int>,
    private val cachedFallback: MutableState<Boolean>,
    private val downloadCode: MutableState<String?>,
    private val refreshDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // launch returns at once, so invoke never waits for the refresh, and the job is cancelled
        // along with coroutineScope.
        coroutineScope.launch {
            `FieldDayPanel$refreshData`(
                context,
                store,
                base,
                sessionScope,
                permissions,
                busy,
                message,
                transferStep,
                cachedFallback,
                downloadCode,
                refreshDialog
            )
        }
    }
}
