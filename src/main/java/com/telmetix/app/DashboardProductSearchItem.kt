/*
 * Draws a product search block: a single-line text field with a barcode button, a search button, a
 * clear button, a progress bar and an error message with a retry button. All state lives in the
 * MutableState holders passed to the constructor, so the caller shares it and sees every change.
 * Each submit path passes the same four holders plus a text to submit.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class DashboardProductSearchItem(
    private val search: MutableState<String>,
    private val query: MutableState<String>,
    private val page: MutableIntState,
    private val retry: MutableIntState,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope): Unit = run {
        val searchValue = search.value
        // The trailing barcode button submits the value it hands back (next) rather than the typed
        // text.
        OutlinedTextField(
            value = searchValue,
            onValueChange = { search.value = it },
            singleLine = true,
            label = { Text("Ürün adı veya barkod") },
            trailingIcon = {
                BarcodeSearchButton { next -> submit(search, query, page, retry, next) }
            },
            modifier = Modifier.fillMaxWidth(),
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // While busy is true this button is disabled, so it cannot be pressed until busy is
            // cleared.
            Button(
                enabled = !busy.value,
                onClick = { submit(search, query, page, retry, search.value) },
            ) { Text("Ara") }
            // The clear button appears only when query holds non-blank text, for example not for "
            // ", and it submits an empty string.
            if (query.value.isNotBlank())
                TextButton(onClick = { submit(search, query, page, retry, "") }) { Text("Temizle") }
        }
        if (busy.value) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        val errorMessage = error.value
        if (errorMessage != null) {
            Text(errorMessage, color = MaterialTheme.colorScheme.error)
            // Retry only raises the counter, for example from 2 to 3; code observing retry does
            // the actual work.
            TextButton(onClick = { retry.intValue = retry.intValue + 1 }) { Text("Tekrar dene") }
        }
    }
}
