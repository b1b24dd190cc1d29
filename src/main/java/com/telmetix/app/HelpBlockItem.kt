/*
 * Renders the lazy-list entry at an index as a HelpSection, giving its click handler the current
 * route, the shared navigation stack, the context and the error state.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.HelpBlock

internal class HelpBlockItem(private val items: List<Any>, private val route: HelpRoute, private val stack: MutableState<List<HelpRoute>>, private val context: Context, private val error: MutableState<String?>) {
    @Composable
    fun LazyItemScope.Content(index: Int){
        // The item list is untyped, so this cast throws ClassCastException if that slot holds no
        // HelpBlock.
        val block = items[index] as HelpBlock
        HelpSection(block, HelpBlockClick(route, stack, context, error))
    }
}
