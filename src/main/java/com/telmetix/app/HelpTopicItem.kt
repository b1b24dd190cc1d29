/*
 * Renders the lazy-list entry at an index as a clickable ListItem for a HelpTopic, with headline
 * and supporting content built from the topic and a click handler given the route, stack, context
 * and error state.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.telmetix.app.data.HelpTopic

internal class HelpTopicItem(private val items: List<Any>, private val route: HelpRoute, private val stack: MutableState<List<HelpRoute>>, private val context: Context, private val error: MutableState<String?>) {
    @Composable
    fun LazyItemScope.Content(index: Int){
        // Throws ClassCastException if that slot holds anything but a HelpTopic.
        val t = items[index] as HelpTopic
        ListItem(
            headlineContent = TopicHeadline(t),
            supportingContent = TopicSupporting(t),
            modifier = Modifier.clickable(onClick = TopicClick(t, route, stack, context, error)),
        )
    }
}
