/*
 * Binds a search field to query, writing each edit straight into that state; being private, only
 * this file can call it.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun LazyItemScope.SearchItem(query: MutableState<String>) {
    SearchField(query.value, onValueChange = { query.value = it }, label = "Belge no, cari veya tarih ara")
}
