/*
 * ItemText typed as a LazyItemScope extension lambda, which Kotlin calls with the scope as its
 * first argument; it shows the text and ignores the scope.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class ItemText(
    private val text: String
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Text(text)
    }
}
