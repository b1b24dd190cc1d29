/*
 * Renders the loyalty form as a lazy list item and saves it as either a program or a customer
 * goal. Errors stay hidden until a save press increments the shared attempts counter. writeLoyalty
 * receives the shared saving, loading, error, notice and refresh states. goal selects both the
 * endpoint and whether the customer picker is shown.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.telmetix.app.data.LoyaltyForm
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope

@Composable
fun LazyItemScope.LoyaltyFieldsItem(
    editor: LoyaltyForm,
    picker: MutableState<Boolean>,
    enabled: Boolean,
    values: MutableState<Map<String, String>>,
    attempts: MutableState<Int>,
    goal: MutableState<Boolean>,
    selection: MutableState<Set<Long>>,
    path: String,
    error: MutableState<String>,
    formState: MutableState<LoyaltyForm?>,
    scope: CoroutineScope,
    saving: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    identity: MobileSessionScope,
    origin: String,
    notice: MutableState<String?>,
    refresh: MutableIntState,
    route: MutableState<LoyaltyRoute?>
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The point value field is hidden when the reward kind is "2".
        val visible = editor.fields.filter { field ->
            !(field.key == "pointValue" && values.value["rewardKind"] == "2")
        }
        // This is computed even before any attempt so that a press can be blocked while errors are
        // still hidden.
        val firstInvalid = visible.firstOrNull { field -> loyaltyProblem(field, values.value) != null }
        visible.forEach { field ->
            val problem = if (attempts.value > 0) loyaltyProblem(field, values.value) else null
            MobileFormField(
                problem = problem,
                attempts = attempts.value.takeIf {
                    // Only the first failing field gets the count; with attempts 2 and a first
                    // invalid "name", "name" gets 2 and every other field gets null.
                    it > 0 && firstInvalid?.key == field.key
                }
            ) { FieldEditor(field, enabled, values) }
        }
        // Customer selection applies only to program saves, not to goals.
        if (!goal.value) {
            Text("Müşteri seçilmezse seçilen müşteri tipi ve kategorisine uyan tüm müşteriler dahil edilir.")
            OutlinedButton(
                { openCustomerPicker(picker) }, enabled = enabled
            ) { SelectedCustomersLabel(selection) }
        }
        Button(
            enabled = enabled, onClick = {
                attempts.value++
                if (firstInvalid != null) return@Button
                val body = commercialInput(visible, values.value) { error.value = it }
                    ?: return@Button
                if (goal.value) {
                    writeLoyalty(
                        scope, saving, loading, identity, origin, error, notice, refresh,
                        "$path/goals", body, "Müşteri hedefi eklendi."
                    ) { saved -> onGoalSaved(formState, goal, saved) }
                } else {
                    // Per the note above, an empty selection includes all matching customers.
                    body.add("customerIds", loyaltyIds(selection.value))
                    writeLoyalty(
                        scope, saving, loading, identity, origin, error, notice, refresh,
                        "api/v1/commercial/loyalty-programs", body,
                        "Sadakat programı kaydedildi."
                    ) { saved -> onProgramSaved(route, saved) }
                }
            }
        ) { SaveButtonLabel() }
    }
}
