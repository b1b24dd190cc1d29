/*
 * Renders one lazy-list row for a post JSON object, showing its text field. Tapping the row opens
 * the Draft page with the row's id. It passes the same five state holders as the other list items,
 * so the draft page opens for this existing post rather than as a new one.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.google.gson.JsonObject
import com.telmetix.app.data.sText

private class SocialWorkspaceRowItem(
    private val row: JsonObject,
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
                // Long text is clipped on screen at three lines, but the row object keeps the full
                // text.
                ListItem(headlineContent = {
                           Text(sText(row, "text"), maxLines = 3)
                       }, modifier = Modifier.clickable {
                           // The id is read from this item's row object only when the click
                           // happens.
                           socialWorkspaceOpen(dataState, errorState, messageState, pageState, draftIdState, SocialPage.Draft, sText(row, "id"))
                       })
    }
}
