/*
 * Renders one contract price row as a labelled form field and a remove button that is enabled only
 * when ready. Row problems are shown only after a save attempt, using the counter that
 * SaveContractClick increments.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.telmetix.app.data.CommercialField
import com.telmetix.app.data.ContractForm
import com.telmetix.app.data.ContractPrice
import com.telmetix.design.KobiTextButton

// Kontrat fiyat satırının içeriği.
@Composable
internal fun ColumnScope.SalesContractsPriceContent(
    price: ContractPrice,
    duplicates: Set<Long>,
    prices: MutableState<List<ContractPrice>>,
    position: Int,
    ready: Boolean,
    attempts: MutableState<Int>,
    firstField: CommercialField?,
    firstPrice: Int,
    model: ContractForm
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        val rowProblem = contractPriceProblem(price, duplicates)
        // Satır hatası yalnızca bir kaydetme denemesinden sonra gösterilir.
        val shownRow = if (attempts.value > 0) rowProblem else null
        // The second argument carries the attempt count only for the first invalid price row, and
        // only when no commercial field failed; for example, with attempts 1 and firstPrice 2,
        // position 2 receives 1 and every other row receives null.
        MobileFormField(
            shownRow, if (attempts.value > 0 && firstField == null && position == firstPrice) attempts.value else null, PriceFieldLabel(
                model,
                price,
                ready,
                prices,
                position
            )
        )

        // Keyed on position so that when a removal shifts the rows, each row gets an action for
        // its new index.
        val action =
            remember(prices, position) {
                PriceButtonAction(
                    prices,
                    position
                )
            }
        KobiTextButton(
            onClick = action,
            enabled = ready
        ) {
            Text("Kaldır")
        }
    }
}
