/*
 * Shows a fixed notice string as a plain Text item inside a lazy list.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class DocumentDetailNoticeRow(private val notice: String) {
    @Composable
    fun LazyItemScope.Content() {
        Text(notice)
    }
}
