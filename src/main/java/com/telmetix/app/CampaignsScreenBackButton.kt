/*
 * Builds a back button that runs the supplied callback when tapped.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.telmetix.design.KobiTextButton

internal class CampaignsScreenBackButton(
    private val goBack: () -> Unit,
    private val saving: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Disabled while the shared saving flag is true, so the screen cannot be left mid-save.
        KobiTextButton(goBack, enabled = !saving.value, content = backLabel)
    }
}
