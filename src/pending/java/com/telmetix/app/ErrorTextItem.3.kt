package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer

private class ErrorTextItem(
    private val text: String
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(`$this$item`: LazyItemScope, composer: Composer, changed: Int) {
        // Error rows use the theme's error colour to stand apart from plain ItemText rows.
        Text(text, color = MaterialTheme.colorScheme.error)
    }
}
