/*
 * Fills a lazy list with one day's supplier payments: a day header, a spinner while loading, at
 * most one error banner, an empty-state card, then one clickable card per row. The day, error,
 * detail, edit and cancel values are MutableStates that the header, the row cards and the dialogs
 * share and write, so this builder only passes them along. Loading, listError, rows and both
 * permission flags are plain values, so a new instance is needed whenever they change.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject

internal class SupplierPaymentsListContent(
    private val loading: Boolean,
    private val listError: String?,
    private val rows: List<JsonObject>,
    private val day: MutableState<String>,
    private val error: MutableState<String?>,
    private val detail: MutableState<Long>,
    private val canEdit: Boolean,
    private val canCancel: Boolean,
    private val context: Context,
    private val editTarget: MutableState<JsonObject?>,
    private val cancelReason: MutableState<String>,
    private val cancelTarget: MutableState<JsonObject?>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        scope.item {
            SupplierPaymentsDayHeader(day)
        }
        if (loading) {
            scope.item { CircularProgressIndicator(modifier = Modifier.padding(20.dp)) }
        }
        // A local error takes precedence over listError. Because let returns Unit, the elvis
        // branch runs only when error.value is null, so no more than one banner appears.
        error.value?.let { err ->
            scope.item { ErrorBanner(err) }
        } ?: listError?.let { err ->
            scope.item { ErrorBanner(err) }
        }
        // The empty card needs every condition to hold, so an invalid day, a load in progress or
        // any error hides the "no payments" message.
        if (!loading && validListDay(day.value) && rows.isEmpty() && error.value == null && listError == null) {
            scope.item { EmptyCard("Aucun paiement pour cette date") }
        }
        // Lazy list keys must be unique, so two rows that give the same SupplierPaymentsRowKey
        // would make the list throw.
        scope.items(
            count = rows.size,
            key = { index ->
                val r = rows[index]
                SupplierPaymentsRowKey(r)
            },
        ) { index ->
            val r = rows[index]
            val st = int_(r, "status")
            // Only status 2 counts as cancelled. The card content gets this flag to change how the
            // row looks and which actions it offers.
            val cancelled = st == 2
            Card(
                modifier =
                    Modifier.clickable(enabled = long_(r, "id") > 0) {
                        supplierPaymentsOpenDetail(r, detail)
                    },
                colors =
                    CardDefaults.cardColors(
                        containerColor = Surface,
                    ),
            ) {
                SupplierPaymentCardContent(
                    row = r,
                    cancelled = cancelled,
                    canEdit = canEdit,
                    canCancel = canCancel,
                    context = context,
                    editTarget = editTarget,
                    cancelReason = cancelReason,
                    cancelTarget = cancelTarget,
                )
            }
        }
    }
}
