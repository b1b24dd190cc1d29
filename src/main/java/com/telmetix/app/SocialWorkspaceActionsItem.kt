/*
 * Renders two controls inside a lazy list item. The first opens a fixed path under the configured
 * origin through the UriHandler. The second bumps a shared reload counter.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.platform.UriHandler

private class SocialWorkspaceActionsItem(
    private val uriHandler: UriHandler,
    private val origin: String,
    private val reload: MutableIntState,
) {
    @Composable
    fun LazyItemScope.Content() {
        OutlinedButton(
            onClick = {
                uriHandler.openUri(
                    origin.trimEnd('/') + "/yonetim/sosyal-medya/hesaplar"
                )
            }
        ) {
            Text("Sosyal hesapları resmi ekranda aç")
        }
        // This button only changes the shared counter, so any code keyed on reload sees a new
        // value and can refetch.
        TextButton(onClick = { reload.intValue++ }) {
            Text("Sosyal merkez verilerini yenile")
        }
    }
}
