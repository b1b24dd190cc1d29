/*
 * Renders previous and next topic buttons for the topic at index in topics, passing each click
 * handler the route, navigation stack, context and error state.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.HelpTopic

internal class HelpNavButtons(private val topics: List<HelpTopic>, private val index: Int, private val route: HelpRoute, private val stack: MutableState<List<HelpRoute>>, private val context: Context, private val error: MutableState<String?>) {
    @Composable
    fun LazyItemScope.Content(){
        // getOrNull returns null at index 0, so the first topic shows no previous button.
        topics.getOrNull(index - 1)?.let { prev ->
            TextButton(onClick = PrevTopicClick(prev, route, stack, context, error), content = PrevTopicLabel(prev))
        }
        // Likewise, the last topic gets no next button.
        topics.getOrNull(index + 1)?.let { next ->
            TextButton(onClick = NextTopicClick(next, route, stack, context, error), content = NextTopicLabel(next))
        }
    }
}
