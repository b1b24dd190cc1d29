/*
 * Renders a lazy-list item with two buttons, one for the approver assignments page and one for the
 * social accounts page. Both buttons call socialWorkspaceOpen with the same five shared state
 * holders and no draft id. The only difference between them is the SocialPage target.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

private class SocialWorkspaceSecondItem(
    private val dataState: MutableState<JsonObject?>,
    private val errorState: MutableState<String?>,
    private val messageState: MutableState<String?>,
    private val pageState: MutableState<SocialPage>,
    private val draftIdState: MutableState<String>
) {
    @Composable
    operator fun invoke(
        it: LazyItemScope
    ) {
                       // The label key comes from the common group, not the social one, and only
                       // the SocialPage argument decides where the button goes.
                       OutlinedButton(onClick = { socialWorkspaceOpen(dataState, errorState, messageState, pageState, draftIdState, SocialPage.Approvers) }, content = {
                           WebText(loc("web.common.approver_assignments"))
                       })
                       OutlinedButton(onClick = { socialWorkspaceOpen(dataState, errorState, messageState, pageState, draftIdState, SocialPage.Accounts) }, content = {
                           WebText(loc("web.social.accounts_link"))
                       })
    }
}
