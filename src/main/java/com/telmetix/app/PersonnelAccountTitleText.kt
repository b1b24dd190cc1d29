/*
 * Renders a fixed title string as plain text within a lazy list item scope.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class PersonnelAccountTitleText(private val text: String) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = with(scope) { Text(text) }
}
