package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.telmetix.app.data.CommercialChoice
import com.telmetix.app.data.CommercialField
import com.telmetix.app.data.FieldActivityReport

/**
 * Filter row for the personnel list: a person picker and a status choice, both writing into state
 * owned by the caller.
 */
internal class FieldActivityPersonnelItem(
    private val report: FieldActivityReport,
    private val person: MutableState<String>,
    private val status: MutableState<String>,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        scope: LazyItemScope,
        composer: Composer,
        changed: Int,
    ) {
        if (changed and 0x51 xor 0x10 == 0 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -505253415,
                changed,
                -1,
                "com.telmetix.app.FieldActivityReportScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (FieldActivityReportScreen.kt:126)"
            )
        }
        // Callbacks are remembered and only rebuilt when their state holder changes
        composer.startReplaceGroup(-500581808)
        val personChanged = composer.changed(person)
        var onPersonChange = composer.rememberedValue()
        if (personChanged || onPersonChange == Composer.Empty) {
            // The callback captures only the holder, so a rebuilt instance behaves exactly like
            // the previous one.
            onPersonChange = FieldActivityPersonChanged(person)
            composer.updateRememberedValue(onPersonChange)
        }
        composer.endReplaceGroup()
        activityPersonField(
            report.personnelOptions,
            person.value,
            onPersonChange as (String) -> Unit,
            composer,
            8
        )
        // Built anew on every composition. Codes 0, 1 and 2 are passed as strings, so status.value
        // holds "0", "1", "2" or the empty first choice.
        val field = CommercialField(
            key = "status",
            label = "Durum",
            kind = "choice",
            placeholder = "",
            choices = listOf(
                CommercialChoice("", "Tümü"),
                CommercialChoice("0", activityStatus(0)),
                CommercialChoice("1", activityStatus(1)),
                CommercialChoice("2", activityStatus(2)),
            ),
            null
        )
        val selectedStatus = status.value
        composer.startReplaceGroup(-500570128)
        // Rebuilt only when the status holder changes, for the same reason as the person callback.
        val statusChanged = composer.changed(status)
        var onStatusChange = composer.rememberedValue()
        if (statusChanged || onStatusChange == Composer.Empty) {
            onStatusChange = FieldActivityStatusChanged(status)
            composer.updateRememberedValue(onStatusChange)
        }
        composer.endReplaceGroup()
        NativeCommercialField(
            field = field,
            value = selectedStatus,
            enabled = true,
            onValueChange = onStatusChange as (String) -> Unit,
            composer,
            392
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
