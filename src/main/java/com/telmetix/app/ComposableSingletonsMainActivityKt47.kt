/*
 * Renders an indeterminate circular progress indicator in teal as one lazy-list item.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.LoadingSpinnerItem()
{
    CircularProgressIndicator(color = Teal)
}
