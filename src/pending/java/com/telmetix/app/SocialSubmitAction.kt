/*
 * Click handler that flattens the selected user and role ids into labelled string pairs and passes
 * them, with the shared session, coroutine and screen states, to submit under the "/approvers"
 * action.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope

internal class SocialSubmitAction(
    private val users: MutableState<Set<Long>>,
    private val roles: MutableState<Set<Long>>,
    private val scope: MobileSessionScope,
    private val coroutine: CoroutineScope,
    private val access: MutableState<JsonObject?>,
    private val saving: MutableState<Boolean>,
    private val origin: String,
    private val error: MutableState<String?>,
    private val message: MutableState<String?>,
    private val data: MutableState<JsonObject?>,
    private val reload: MutableIntState,
    private val page: MutableState<SocialPage>,
    private val draftId: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Users come first, then roles, each sorted ascending so the order does not depend on set
        // iteration; e.g. users {9, 2}, roles {4} give (users, 2), (users, 9), (roles, 4).
        val selected = users.value.sorted().map { "users" to it.toString() } +
            roles.value.sorted().map { "roles" to it.toString() }
        submit(
            scope = scope,
            coroutine = coroutine,
            access = access,
            saving = saving,
            origin = origin,
            error = error,
            message = message,
            data = data,
            reload = reload,
            page = page,
            draftId = draftId,
            action = "/approvers",
            extra = selected,
        )
    }
}
