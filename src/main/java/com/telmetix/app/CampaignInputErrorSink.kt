/*
 * Adapts a MutableState into a String callback, so each validation message passed to it is written
 * into the held error state through setError.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class CampaignInputErrorSink(private val error: MutableState<String?>) : (String) -> Unit {
    override fun invoke(message: String) = setError(error, message)
}
