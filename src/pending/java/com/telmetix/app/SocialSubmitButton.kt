/*
 * Shows the submit button of a lazy list; each click runs a SocialSubmitAction built from the same
 * session, coroutine and state objects, and the button is usable only when the caller allows it
 * and at least one user or role is selected.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope

private class SocialSubmitButton(
    private val enabled: Boolean,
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
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The action is rebuilt on every composition, holding the state objects rather than their
        // values; reading users.value and roles.value for enabled ties this composition to those
        // states, e.g. enabled true, users empty, roles {4} leaves the button enabled.
        Button(
            onClick = SocialSubmitAction(
                users = users,
                roles = roles,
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
            ),
            enabled = enabled && (users.value.isNotEmpty() || roles.value.isNotEmpty()),
        ) {
            Text("儲存套用")
        }
    }
}
