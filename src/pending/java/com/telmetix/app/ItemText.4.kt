package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer

/**
 * Plain text row for the lazy list, in the default colour.
 */
private class ItemText(
    private val text: String
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(`$this$item`: LazyItemScope, composer: Composer, changed: Int) {
        Text(text)
    }
}
