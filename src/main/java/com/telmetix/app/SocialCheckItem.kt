/*
 * Renders one checkable lazy-list row for an option object; toggling it goes through
 * SocialCheckToggle, which writes the updated set into the users or roles state.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.sText

internal class SocialCheckItem(
    private val option: JsonObject,
    private val selection: Set<Long>,
    private val id: Long,
    private val enabled: Boolean,
    private val group: String,
    private val users: MutableState<Set<Long>>,
    private val roles: MutableState<Set<Long>>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Checked state comes from the selection snapshot handed in, not from reading users or
        // roles here.
        SocialCheck(
            text = sText(option, "name"),
            checked = id in selection,
            enabled = enabled,
            onCheckedChange = SocialCheckToggle(
                selection = selection,
                id = id,
                group = group,
                users = users,
                roles = roles,
            ),
        )
    }
}
