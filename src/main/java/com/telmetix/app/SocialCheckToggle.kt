/*
 * Turns a checkbox change into a new id set and stores it in users or roles state; any group but
 * exactly "users" goes to roles.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SocialCheckToggle(
    private val selection: Set<Long>,
    private val id: Long,
    private val group: String,
    private val users: MutableState<Set<Long>>,
    private val roles: MutableState<Set<Long>>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        // E.g. {3, 5} with id 5 unchecked gives {3}.
        val next = if (checked) selection + id else selection - id
        if (group == "users") users.value = next else roles.value = next
    }
}
