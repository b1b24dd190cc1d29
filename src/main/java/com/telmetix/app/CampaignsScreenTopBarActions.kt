/*
 * Draws the campaign screen's top-bar buttons from state shared with the screen. A new button
 * appears only when nothing is selected, and a refresh button is always shown. Both buttons are
 * disabled while loading or saving.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.telmetix.design.KobiTextButton

internal class CampaignsScreenTopBarActions(
    private val notice: MutableState<String?>,
    private val selected: MutableState<Long?>,
    private val loading: MutableState<Boolean>,
    private val saving: MutableState<Boolean>,
    private val refresh: MutableIntState,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        if (selected.value == null) {
            // Keyed on both state objects, so the reset handler is rebuilt only when those objects
            // are replaced, not when their values change.
            KobiTextButton(remember(notice, selected) { CampaignsScreenNoticeReset(notice, selected) }, enabled = !loading.value && !saving.value, content = newLabel)
        }
        // Unkeyed remember keeps the first refresh handler, which holds the counter passed on the
        // first composition.
        KobiTextButton(remember { CampaignsScreenRefresh(refresh) }, enabled = !loading.value && !saving.value, content = refreshLabel)
    }
}
