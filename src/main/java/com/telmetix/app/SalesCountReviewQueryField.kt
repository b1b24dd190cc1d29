/*
 * Single-line customer search field. Each keystroke writes the full text into query, so any
 * composable that reads query recomposes.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun LazyItemScope.SalesCountReviewQueryField(query: MutableState<String>) {
    OutlinedTextField(query.value, { query.value = it }, label = { Text("Müşteri ara") }, singleLine = true)
}
