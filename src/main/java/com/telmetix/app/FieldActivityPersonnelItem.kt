/*
 * Draws the personnel and status filters as one lazy list item, each bound to a string state
 * passed in by the caller. The person picker lists the report's personnel options. The status
 * picker is a choice field that is rebuilt on every composition. Its first choice has an empty
 * value, followed by codes 0 to 2 labelled by activityStatus. Each picker writes the chosen value
 * straight back into its own state holder through a remembered callback object.
 */
package com.telmetix.app

import androidx.compose.runtime.remember
import androidx.compose.runtime.Composable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.CommercialChoice
import com.telmetix.app.data.CommercialField
import com.telmetix.app.data.FieldActivityReport

internal class FieldActivityPersonnelItem(
    private val report: FieldActivityReport,
    private val person: MutableState<String>,
    private val status: MutableState<String>,
) {
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Callbacks are remembered and only rebuilt when their state holder changes
        // The callback captures only the holder, so a rebuilt instance behaves exactly like
        // the previous one.
        val onPersonChange = remember(person) { FieldActivityPersonChanged(person) }
        activityPersonField(
            report.personnelOptions,
            person.value,
            onPersonChange as (String) -> Unit)
        // The field's own value is empty; the shown selection comes from status.value passed
        // below, so rebuilding this definition on each composition does not lose the choice.
        val field = CommercialField(
            key = "status",
            label = "Durum",
            kind = "choice",
            `value` = "",
            choices = listOf(
                CommercialChoice("", "Tümü"),
                CommercialChoice("0", activityStatus(0)),
                CommercialChoice("1", activityStatus(1)),
                CommercialChoice("2", activityStatus(2)),
            ),
            null
        )
        val selectedStatus = status.value
        // Like the person callback, this is remembered per status holder and only writes the
        // chosen code into it.
        val onStatusChange = remember(status) { FieldActivityStatusChanged(status) }
        NativeCommercialField(
            field = field,
            value = selectedStatus,
            enabled = true,
            change = onStatusChange as (String) -> Unit)
    }
}
