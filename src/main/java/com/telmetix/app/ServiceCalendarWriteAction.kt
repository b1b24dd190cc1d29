/*
 * Bundles a fixed set of screen state holders into a two-argument callback, so an editor can
 * submit a write with only a path and a JSON payload. Each call forwards everything it holds, plus
 * the given path and payload, to writeServiceCalendar.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.ServiceCalendarData
import kotlinx.coroutines.CoroutineScope

internal class ServiceCalendarWriteAction(
    private val scope: CoroutineScope,
    private val dataState: MutableState<ServiceCalendarData?>,
    private val loadingState: MutableState<Boolean>,
    private val savingState: MutableState<Boolean>,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val errorState: MutableState<String?>,
    private val noticeState: MutableState<String?>,
    private val editorState: MutableState<CalendarEdit?>,
    private val selectedState: MutableState<Long?>,
    private val refreshState: MutableIntState,
) : (String, JsonObject) -> Unit {
    /**
     * The argument order must match writeServiceCalendar's parameters. Neighbours that share a
     * type, such as loadingState and savingState, would swap without any compile error if they
     * were reordered.
     */
    override fun invoke(path: String, payload: JsonObject) =
        writeServiceCalendar(
            scope,
            dataState,
            loadingState,
            savingState,
            identity,
            origin,
            errorState,
            noticeState,
            editorState,
            selectedState,
            refreshState,
            path,
            payload,
        )
}
