/*
 * Renders one card of the contract form, with an editor stacked for every field of the model, in
 * order. Each field's problem comes from fieldProblem over the current values and prices. A scroll
 * request goes only to the field whose key matches firstField's key. Both stay null until attempts
 * is above zero.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.telmetix.app.data.CommercialField
import com.telmetix.app.data.ContractForm
import com.telmetix.app.data.ContractPrice

internal class SalesContractsCardItem(
    private val model: ContractForm,
    private val values: MutableState<Map<String, String>>,
    private val prices: MutableState<List<ContractPrice>>,
    private val attempts: MutableState<Int>,
    private val firstField: CommercialField?,
    private val ready: Boolean
) {
    /** Renders card item. */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Card(Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The scroll request carries the attempt count itself, so each new submit attempt
                // passes a different value. With a null firstField, no field gets a scroll
                // request.
                for (field in model.fields) {
                    // Problems and focus only show once a submit has been attempted.
                    MobileFormField(
                        error = fieldProblem(values, prices, field).takeIf { attempts.value > 0 },
                        scrollRequest = attempts.value.takeIf { attempts.value > 0 && field.key == firstField?.key }
                    ) {
                        // The editor gets the shared values state, which fieldProblem also reads.
                        FieldEditorContent(field, ready, values)
                    }
                }
            }
        }
    }
}
