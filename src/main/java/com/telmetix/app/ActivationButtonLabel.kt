/*
 * Picks one of two fixed button labels depending on whether the campaign form is currently active.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.telmetix.app.data.CampaignForm

@Composable
internal fun RowScope.ActivationButtonLabel(model: CampaignForm) {
    Text(if (model.active) "Pasife al" else "Aktif et")
}
