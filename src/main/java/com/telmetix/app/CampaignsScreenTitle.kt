/*
 * Top-bar title composable that shows the current form's title, or the fixed heading when no form
 * is held.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.CampaignForm

internal class CampaignsScreenTitle(
    private val form: MutableState<CampaignForm?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(form.value?.title ?: "Kampanyalar")
    }
}
