/*
 * A lazy-list item that shows the CalendarEditor for one calendar row and connects it to the
 * screen's shared state. The row, edit, model and enabled flag go straight through to the editor.
 * The editor also gets an error setter bound to errorState and a write callback that carries the
 * scope, data, loading, saving, notice, editor, selection and refresh states, the identity and the
 * origin into writeServiceCalendar.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.ServiceCalendarData
import com.telmetix.app.data.ServiceCalendarEntry
import kotlinx.coroutines.CoroutineScope

internal class ServiceCalendarEditorItem(
    private val row: ServiceCalendarEntry,
    private val edit: CalendarEdit,
    private val model: ServiceCalendarData?,
    private val enabled: Boolean,
    private val errorState: MutableState<String?>,
    private val scope: CoroutineScope,
    private val dataState: MutableState<ServiceCalendarData?>,
    private val loadingState: MutableState<Boolean>,
    private val savingState: MutableState<Boolean>,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val noticeState: MutableState<String?>,
    private val editorState: MutableState<CalendarEdit?>,
    private val selectedState: MutableState<Long?>,
    private val refreshState: MutableIntState,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The block is keyed on both the row id and the edit. A different row or a different edit
        // value therefore throws away the editor's remembered state and starts it fresh, so input
        // made for one row never appears under another.
        key(row.id, edit) {
            // The error setter is remembered for each errorState. The write action is built again
            // on every recomposition, and it only holds references to the states passed in here.
            CalendarEditor(
                model = model,
                row = row,
                edit = edit,
                enabled = enabled,
                setError = remember(errorState) { ServiceCalendarErrorSetter(errorState) },
                write = ServiceCalendarWriteAction(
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
                ),
            )
        }
    }
}
