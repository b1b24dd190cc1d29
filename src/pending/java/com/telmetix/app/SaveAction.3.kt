/*
 * Draws a save button that either leads the user to the first section with an invalid field or
 * submits the whole form. Each click first increments the attempts counter. Fields are checked
 * with problem against the current values, and a failing section is expanded and scrolled into
 * view. Otherwise commercialInput builds the request, and runAction sends it under the same busy
 * flag that disables BackButton.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.CommercialSection
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.ServiceSettingsForm
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun RowScope.SaveAction(
    formState: MutableState<ServiceSettingsForm?>,
    sections: List<CommercialSection>,
    coroutine: CoroutineScope,
    attemptsState: MutableState<Int>,
    valuesState: MutableState<Map<String, String>>,
    expandedState: MutableState<Set<String>>,
    errorState: MutableState<String?>,
    statusState: MutableState<String?>,
    listState: LazyListState,
    identity: MobileSessionScope?,
    origin: String?,
    busyState: MutableState<Boolean>
) {
    // Nothing is drawn until a form is loaded, and a click uses the form captured when the button
    // was composed.
    formState.value?.also { form ->
        TextButton(
            onClick = {
                attemptsState.value = attemptsState.value + 1
                val firstInvalid = sections.indexOfFirst { section ->
                    section.fields.any { field -> problem(valuesState, field) != null }
                }
                if (firstInvalid >= 0) {
                    expandedState.value = expandedState.value + sections[firstInvalid].title
                    // The error and status rows, when shown, come before the sections in the list.
                    val prefixItems = (if (errorState.value != null) 1 else 0) + (if (statusState.value != null) 1 else 0)
                    // For example, with an error row and a status row shown and the third section
                    // invalid (index 2), the target is item 4.
                    coroutine.launch { listState.animateScrollToItem(firstInvalid + prefixItems) }
                    // Nothing is sent while any field is invalid.
                    return@TextButton
                }
                val fields = form.sections.flatMap { it.fields }
                commercialInput(fields, valuesState.value) { errorState.value = it }?.also { input ->
                    input.addProperty("rowVersion", form.rowVersion)
                    // Reached only when commercialInput returned an input, which now carries the
                    // form's rowVersion. Its errors go into errorState through the lambda.
                    runAction(coroutine, busyState, identity, origin, errorState) {
                        val result = ApiProvider.api.saveServiceSettings(form.token, input)
                        // If isCurrent reports that the identity or origin is no longer current,
                        // the result is dropped and no state is written.
                        if (!isCurrent(identity, origin)) return@runAction
                        statusState.value = result.message
                        // Runs after the status message is set, with the same call that
                        // initialLoad makes.
                        loadSettings(identity, origin, formState, valuesState)
                    }
                }
            },
            enabled = !busyState.value
        ) { Text(tr("general.save")) }
    }
}
