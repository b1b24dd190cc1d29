/*
 * A lazy-list item that holds the calendar filter form: a date field, a view-mode choice, an
 * optional person choice and an apply button. Each field reads its shown value from its own state
 * and sends changes back through a remembered handler. filterState and the refresh counter stay
 * the same while the user edits. They change only when the button runs ApplyFilterAction, which
 * reads all three field states at click time.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.telmetix.app.data.CommercialChoice
import com.telmetix.app.data.ServiceCalendarData

internal class ServiceCalendarFilterItem(
    private val enabled: Boolean,
    private val dateState: MutableState<String>,
    private val modeState: MutableState<String>,
    private val model: ServiceCalendarData?,
    private val personState: MutableState<String>,
    private val filterState: MutableState<ServiceCalendarRoute>,
    private val refreshState: MutableIntState,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        NativeCommercialField(
            calendarField("day", "Tarih", "date"),
            readDate(dateState),
            enabled,
            remember(dateState) { DateChangeHandler(dateState) },
        )
        NativeCommercialField(
            calendarChoice("mode", "Görünüm", calendarModes),
            readMode(modeState),
            enabled,
            remember(modeState) { ModeChangeHandler(modeState) },
        )
        // The person choice appears only when the model is loaded and has at least one person. An
        // extra leading option is placed before model.people.
        if (model?.people?.isNotEmpty() == true) {
            NativeCommercialField(
                calendarChoice(
                    "person",
                    "Servis elemanı",
                    listOf(CommercialChoice("", "Tüm servis elemanları")) + model!!.people,
                ),
                readPerson(personState),
                enabled,
                remember(personState) { PersonChangeHandler(personState) },
            )
        }
        // The action is rebuilt only when one of the four keyed state objects is replaced. Typing
        // does not rebuild it, because it reads the states only when clicked.
        val applyFilter = remember(filterState, dateState, modeState, personState) {
            ApplyFilterAction(dateState, modeState, personState, filterState, refreshState)
        }
        // The button is disabled together with the fields whenever enabled is false.
        Button(applyFilter, enabled = enabled) {
            Text("Uygula")
        }
    }
}
