/*
 * Draws the customer section of a loyalty screen as one lazy-list item: a title, the member count
 * and an add button. It holds no state of its own; clicks write into the caller's selection set
 * and picker flag, and the caller reads those to show the picker.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.LoyaltyDetails

internal class CustomersItem(
    private val model: LoyaltyDetails,
    private val selection: MutableState<Set<Long>>,
    private val picker: MutableState<Boolean>,
    private val enabled: Boolean,
) : @Composable (LazyItemScope) -> Unit {
  @Composable override fun invoke(itemScope: LazyItemScope) {
              Text("Programa dahil müşteriler", style = MaterialTheme.typography.titleMedium)
              Text("Aktif şube · ${model.memberCount} müşteri")
              // The add button is left out entirely when no customers are available, rather than
              // shown disabled.
              if (model.availableCustomers.isNotEmpty()) {
                OutlinedButton(
                    onClick = {
                      // Open the picker with an empty selection.
                      selection.value = emptySet()
                      picker.value = true
                    },
                    enabled = enabled,
                ) { Text("Müşteri ekle") }
              }
            }
}
