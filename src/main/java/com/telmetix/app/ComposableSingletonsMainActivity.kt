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
    val lambda_248: @Composable LazyItemScope.() -> Unit = {
        Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
    }
    val lambda_251: @Composable LazyItemScope.() -> Unit = { CustomerSectionTitle("Bakiye ve limit") }
    val lambda_252: @Composable LazyItemScope.() -> Unit = { CustomerSectionTitle("Cari bilgileri") }
    val lambda_253: @Composable LazyItemScope.() -> Unit = { CustomerSectionTitle("Demirbaşlar") }
    val lambda_254: @Composable LazyItemScope.() -> Unit = { Text("Kayıtlı demirbaş yok.", color = MaterialTheme.colorScheme.onSurfaceVariant) }
    val lambda_257: @Composable LazyItemScope.() -> Unit = { CustomerSectionTitle("Faturalar") }
    val lambda_258: @Composable LazyItemScope.() -> Unit = { CustomerSectionTitle("Tahsilatlar") }
    val lambda_259: @Composable LazyItemScope.() -> Unit = { CustomerSectionTitle("İadeler") }
    // The supplier record's spinner and section titles (ASCII-only, like its action labels).
    val lambda_233: @Composable LazyItemScope.() -> Unit = lambda_248
    val lambda_240: @Composable LazyItemScope.() -> Unit = { CustomerSectionTitle("Bakiye ve kredi") }
    val lambda_241: @Composable LazyItemScope.() -> Unit = { CustomerSectionTitle("Tedarikci bilgileri") }
    val lambda_242: @Composable LazyItemScope.() -> Unit = { CustomerSectionTitle("Alis faturalari") }
    val lambda_243: @Composable LazyItemScope.() -> Unit = { CustomerSectionTitle("Odemeler") }
    val lambda_244: @Composable LazyItemScope.() -> Unit = { CustomerSectionTitle("Iadeler") }
}

@Composable
private fun CustomerSectionTitle(text: String) =
    Text(text, Modifier.padding(top = 8.dp), style = MaterialTheme.typography.titleMedium)
