/*
 * Checkbox callback that copies the new retention acknowledgement into shared state, which the
 * submit handler later sends.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class RetentionAcceptedChanged(private val retentionAccepted: MutableState<Boolean>) : Function1<Boolean, Unit> {
    override fun invoke(accepted: Boolean) {
        setRetentionAcceptedValue(retentionAccepted, accepted)
    }
}
