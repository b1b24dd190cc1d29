/*
 * Holds the small handlers shared by the cash dialogs. The change handlers only write the typed or
 * chosen value into their state. CashOperationSubmit fixes a request and sets the saving flag, and
 * CashCommandSend in the cash dialogs waits on that flag to send the request.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.util.UUID

/** Stores the typed amount as it is; parsing happens where it is read. */
internal fun AmountChange(amount: MutableState<String>): (String) -> Unit = AmountChangeHandler(amount)

/** Stores the typed description of a cash entry. */
internal fun DescriptionChange(description: MutableState<String>): (String) -> Unit = { description.value = it }

@Composable
internal fun CashEntryAmountLabel(register: JsonObject) = Text("Tutar (${register.text("currencyCode")})")

@Composable
internal fun CashEntryDescriptionLabel() = Text("Açıklama")

@Composable
internal fun CashEntryCancelLabel() = Text("Vazgeç")

/**
 * Like the three handlers below, it only stores the value; nothing here compares the source with
 * the target.
 */
internal class SourceChangeHandler(private val source: MutableState<Long>) : (Long) -> Unit {
    override fun invoke(id: Long) { source.value = id }
}

internal class TargetChangeHandler(private val target: MutableState<Long>) : (Long) -> Unit {
    override fun invoke(id: Long) { target.value = id }
}

internal class RetainedChangeHandler(private val retained: MutableState<String>) : (String) -> Unit {
    override fun invoke(text: String) { retained.value = text }
}

internal class NoteChangeHandler(private val note: MutableState<String>) : (String) -> Unit {
    override fun invoke(text: String) { note.value = text }
}

/**
 * Fixes the request once under a new operation id, so a retry sends the same operation, then asks
 * the dialog's holder to save it.
 */
internal class CashOperationSubmit(
    private val isClosing: Boolean,
    private val date: String,
    private val amount: BigDecimal?,
    private val retained: BigDecimal?,
    private val pendingState: MutableState<Pair<String, Map<String, Any?>>?>,
    private val sourceState: MutableState<Long>,
    private val targetState: MutableState<Long>,
    private val noteState: MutableState<String>,
    private val errorState: MutableState<String?>,
    private val savingState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The request is built only when none is pending. A retry after a kept failure therefore
        // sends the same operation id and the values fixed the first time, even if the form
        // changed since. Amounts are taken as parsed, so a null amount goes out as null.
        if (pendingState.value == null) {
            val operationId = UUID.randomUUID().toString()
            // A closing uses cashRegisterId and targetCashRegisterId with the counted and retained
            // balances; otherwise a transfer sends source and target register ids with the amount.
            // In both cases the note is trimmed.
            pendingState.value = operationId to if (isClosing) mapOf(
                "operationId" to operationId,
                "cashRegisterId" to sourceState.value,
                "targetCashRegisterId" to targetState.value,
                "date" to date,
                "countedBalanceTry" to amount,
                "retainedBalanceTry" to retained,
                "note" to noteState.value.trim(),
            ) else mapOf(
                "operationId" to operationId,
                "sourceRegisterId" to sourceState.value,
                "targetRegisterId" to targetState.value,
                "date" to date,
                "amount" to amount,
                "description" to noteState.value.trim(),
            )
        }
        // Setting saving restarts CashCommandSend's effect, which sends the request. Clearing the
        // error hides the message from the last attempt.
        savingState.value = true
        errorState.value = null
    }
}
