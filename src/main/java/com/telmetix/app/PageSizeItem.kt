/*
 * Offers 20, 50 or 100 rows per page; the chosen label is parsed back to an int and page resets to
 * 1.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

@Composable
fun LazyItemScope.PageSizeItem(pageSize: MutableIntState, page: MutableIntState) {
    StringPicker("Sayfa başına", listOf("20", "50", "100"), pageSize.intValue.toString(), onSelected = {
        pageSize.intValue = it.toInt()
        page.intValue = 1
    })
}
