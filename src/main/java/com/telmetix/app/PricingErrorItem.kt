package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * The pricing status item: a progress text while there is no pricing error, otherwise the error
 * with a retry button.
 */
@Composable
private fun LazyItemScope.PricingErrorItem(pricingError: MutableState<String?>, retry: MutableIntState) {
    // A null error shows the progress text instead of the retry button.
    if (pricingError.value == null) Text("Fiyatlar hesaplanıyor…")
    else {
        // The state is read again here, so the fallback only satisfies typing.
        Text(pricingError.value ?: "", color = MaterialTheme.colorScheme.error)
        // remember with no keys keeps the handler bound to the first retry state.
        TextButton(onClick = remember { IncrementRetry(retry) }) { Text("Tekrar dene") }
    }
}
