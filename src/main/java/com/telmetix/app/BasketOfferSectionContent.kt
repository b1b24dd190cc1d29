/*
 * Draws the choices of a basket offer, the contract due date, a checkbox per campaign and per
 * loyalty balance, a units field and the loyalty deduction, keeping selections in caller-owned
 * state. Every change to campaigns, loyalty program or units sets quoteState to null, so a quote
 * priced for the old choices is dropped and the deduction line hides until a new quote is stored.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment

import com.telmetix.app.data.CashierQuote

import java.math.BigDecimal

@Composable
internal fun ColumnScope.BasketOfferSectionContent(
    offer: CashierQuote,
    editable: Boolean,
    campaignIdsState: MutableState<Set<Long>>,
    quoteState: MutableState<CashierQuote?>,
    loyaltyProgramState: MutableState<Long?>,
    loyaltyUnitsState: MutableState<String>,
) {
    // The due date line appears only for offers tied to a contract revision; a missing date prints
    // as empty text.
    offer.contractRevisionId?.let {
        Text("Kontrat vadesi · ${offer.dueDate.orEmpty()}")
    }

    (offer.campaigns ?: emptyList()).forEach { campaign ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Each toggle builds a new set rather than changing the old one: with {5}, checking
            // revisionId 7 gives {5, 7}, and unchecking 5 then gives {7}.
            Checkbox(
                checked = campaignIdsState.value.contains(campaign.revisionId),
                onCheckedChange = { checked ->
                    val current = campaignIdsState.value
                    campaignIdsState.value = if (checked) {
                        current + campaign.revisionId
                    } else {
                        current - campaign.revisionId
                    }
                    quoteState.value = null
                },
                enabled = editable,
            )
            Text(campaign.name + if (campaign.canCombine) "" else " · Tek başına uygulanır")
        }
    }
    (offer.loyaltyBalances ?: emptyList()).forEach { loyalty ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Only one program can be chosen: checking another replaces the stored id, and
            // unchecking a box that is not the chosen one does nothing.
            Checkbox(
                checked = loyaltyProgramState.value == loyalty.programId,
                onCheckedChange = { checked ->
                    if (!checked && loyaltyProgramState.value == loyalty.programId) {
                        loyaltyUnitsState.value = ""
                        loyaltyProgramState.value = null
                        quoteState.value = null
                    } else if (checked) {
                        loyaltyProgramState.value = loyalty.programId
                        if (loyaltyUnitsState.value.isBlank()) {
                            loyaltyUnitsState.value = "1"
                        }
                        quoteState.value = null
                    }
                },
                enabled = editable,
            )
            Text("${loyalty.programName} · ${loyalty.availableUnits} kullanılabilir")
        }
    }
    if (loyaltyProgramState.value != null) {
        val units = loyaltyUnitsState.value
        OutlinedTextField(
            value = units,
            onValueChange = {
                loyaltyUnitsState.value = it
                quoteState.value = null
            },
            label = { Text("Sadakat puanı") },
            singleLine = true,
            enabled = editable,
        )
    }
    // Shown only when a quote exists and its loyalty value is above zero.
    quoteState.value?.loyaltyValue?.takeIf { it > BigDecimal.ZERO }?.let {
        Text("Sadakat mahsubu · ${cashierMoney(it)}")
    }
}
