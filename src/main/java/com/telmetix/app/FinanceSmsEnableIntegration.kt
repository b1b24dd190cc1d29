/*
 * Builds a callback that switches the integration flag on when invoked.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private fun financeSmsEnableIntegration(integration: MutableState<Boolean>): () -> Unit = {
    financeSmsScreenSetIntegration(integration, true)
}
