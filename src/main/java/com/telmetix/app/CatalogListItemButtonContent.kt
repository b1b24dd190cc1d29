/*
 * Renders the generate-barcodes text button for a catalog list item. Clicking it sets
 * generatingBarcodes to true through CatalogListGenerateBarcodesAction.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.telmetix.design.KobiTextButton

@Composable
internal fun LazyItemScope.CatalogListItemButtonContent(
    generatingBarcodes: MutableState<Boolean>,
) {
    // Keyed on the state holder, the same action instance survives recomposition until a different
    // holder is passed.
    val onClick: () -> Unit = remember(generatingBarcodes) {
        CatalogListGenerateBarcodesAction(generatingBarcodes)
    }
    KobiTextButton(onClick = onClick) {
        Text(stringResource(R.string.catalog_generate_barcodes))
    }
}
