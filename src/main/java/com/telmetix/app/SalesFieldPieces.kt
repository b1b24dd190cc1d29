/*
 * Glue of the sales field's handler pieces (first-commit classes that name a screen's helpers at top
 * level): the survey and rep-account screens' back steps and the survey save's task runner, the
 * vehicle form's driver menu and status change, and the field activity card's filter label.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sText

/** Survey management: a response goes back to its list, the list to the form, else to the first route; closes there. */
internal fun back(initial: SurveyManagementRoute, close: () -> Unit, id: Long?, busy: MutableState<Boolean>, route: MutableState<SurveyManagementRoute>) {
    if (busy.value) return
    if (route.value == initial) return close()
    route.value = when (route.value.mode) {
        "response" -> SurveyManagementRoute("responses", id)
        "responses" -> SurveyManagementRoute("form", id)
        else -> initial
    }
}

/** Rep accounts: opened on an account, back closes; else it returns to the list. */
internal fun back(id: Long?, initialId: Long?, close: () -> Unit, selected: MutableState<Long?>) {
    if (id == initialId) close() else selected.value = null
}

internal fun current(identity: MobileSessionScope, origin: String) = identity == ApiProvider.currentScope && origin == ApiProvider.baseURL

/** Applies a change to a copy of the form, so the state sees a new value. */
internal fun change(form: MutableState<JsonObject?>, update: (JsonObject) -> Unit) {
    form.value = form.value?.deepCopy()?.also(update)
}

internal class DropdownItemClick(private val form: MutableState<JsonObject?>, private val drivers: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        change(form) { it.add("driverPersonnelId", com.google.gson.JsonNull.INSTANCE) }
        drivers.value = false
    }
}

internal class PersonClick(private val person: JsonObject, private val form: MutableState<JsonObject?>, private val drivers: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        change(form) { it.addProperty("driverPersonnelId", person.sText("value").toLongOrNull()) }
        drivers.value = false
    }
}

@Composable
internal fun PersonLabel(person: JsonObject) = Text(person.sText("label"))

@Composable
internal fun FilterLabel(text: String) = Text(text)
