/*
 * Renders a lazy-list item with one button that opens the Draft page. The five state holders are
 * passed unchanged to socialWorkspaceOpen in the same order every item in this screen uses.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

private class SocialWorkspaceFirstItem(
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
                       // The row item adds a post id at this position, but the id argument is left
                       // out here, so this button starts a new post.
                       OutlinedButton(onClick = { socialWorkspaceOpen(dataState, errorState, messageState, pageState, draftIdState, SocialPage.Draft) }, content = {
                           WebText(loc("web.social.new_post"))
                       })
    }
}
