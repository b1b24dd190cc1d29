/*
 * Renders previous and next page buttons for a paged list. The current page number lives in
 * listPage, shared with the code that loads the list. Each button moves the page number by one and
 * clears dataState so the new page is fetched. The model JSON only decides whether a next page
 * exists.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

private class SocialWorkspacePagerItem(
    private val model: JsonObject,
    private val listPage: MutableIntState,
    private val dataState: MutableState<JsonObject?>,
) {
    @Composable
    operator fun invoke(
        it: LazyItemScope
    ) {
               // Pages count from 1, so no previous button appears on page 1; from page 2 it steps
               // back to page 1.
               if(listPage.intValue > 1) {
                   TextButton(onClick = {
                       listPage.intValue = listPage.intValue - 1
                       // Clearing the data forces a reload of the new page
                       dataState.value = null
                   }, content = {
                       WebText(loc("web.common.prev_page"))
                   })
               }
               // Unlike the previous button, this one depends on the model's hasNext field as read
               // by branchFlag, not on any stored page count.
               if(branchFlag(model, "hasNext")) {
                   // Nothing here caps the page number; it keeps rising only while the model
                   // reports hasNext.
                   TextButton(onClick = {
                       listPage.intValue = listPage.intValue + 1
                       dataState.value = null
                   }, content = {
                       WebText(loc("web.common.next_page"))
                   })
               }
    }
}
