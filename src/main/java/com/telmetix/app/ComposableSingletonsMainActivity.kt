/*
 * Holds ready-made lazy-list item bodies for the customer and supplier record screens: a centred
 * loading spinner, section headings and a note for an empty assets section. Every heading goes
 * through CustomerSectionTitle, so all of them share one text style and one top gap. The supplier
 * spinner is the very same lambda as the customer one.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// The fixed list items of the customer and supplier records: spinners, section titles and empty note.
internal object ComposableSingletonsMainActivity {
    /**
     * Full width plus 24 dp padding gives the spinner its own centred band in the list instead of
     * a tight item at the start edge.
     */
    val customerLoading: @Composable LazyItemScope.() -> Unit = {
        Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
    }
    val customerBalanceTitle: @Composable LazyItemScope.() -> Unit = { CustomerSectionTitle("Bakiye ve limit") }
    val customerInfoTitle: @Composable LazyItemScope.() -> Unit = { CustomerSectionTitle("Cari bilgileri") }
    val customerAssetsTitle: @Composable LazyItemScope.() -> Unit = { CustomerSectionTitle("Demirbaşlar") }
    /**
     * Plain text in the muted onSurfaceVariant colour rather than a heading, so it reads as a note
     * placed under the assets title.
     */
    val noCustomerAssetsNote: @Composable LazyItemScope.() -> Unit = { Text("Kayıtlı demirbaş yok.", color = MaterialTheme.colorScheme.onSurfaceVariant) }
    val customerInvoicesTitle: @Composable LazyItemScope.() -> Unit = { CustomerSectionTitle("Faturalar") }
    val customerCollectionsTitle: @Composable LazyItemScope.() -> Unit = { CustomerSectionTitle("Tahsilatlar") }
    val customerReturnsTitle: @Composable LazyItemScope.() -> Unit = { CustomerSectionTitle("İadeler") }
    // The supplier record's spinner and section titles (ASCII-only, like its action labels).
    val supplierLoading: @Composable LazyItemScope.() -> Unit = customerLoading
    /**
     * Supplier headings reuse the customer title style; only the texts differ from the customer
     * set.
     */
    val supplierBalanceTitle: @Composable LazyItemScope.() -> Unit = { CustomerSectionTitle("Bakiye ve kredi") }
    val supplierInfoTitle: @Composable LazyItemScope.() -> Unit = { CustomerSectionTitle("Tedarikci bilgileri") }
    val supplierInvoicesTitle: @Composable LazyItemScope.() -> Unit = { CustomerSectionTitle("Alis faturalari") }
    val supplierPaymentsTitle: @Composable LazyItemScope.() -> Unit = { CustomerSectionTitle("Odemeler") }
    val supplierReturnsTitle: @Composable LazyItemScope.() -> Unit = { CustomerSectionTitle("Iadeler") }
}

/**
 * Shared heading: titleMedium text with an 8 dp top gap that separates each section from the items
 * above it.
 */
@Composable
private fun CustomerSectionTitle(text: String) =
    Text(text, Modifier.padding(top = 8.dp), style = MaterialTheme.typography.titleMedium)
