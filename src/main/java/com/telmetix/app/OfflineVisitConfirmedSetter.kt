/*
 * Adapts setConfirmed into a one-argument callback bound to a single confirmed holder.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class OfflineVisitConfirmedSetter(private val confirmed: MutableState<Boolean>) : Function1<Boolean, Unit> {
    override fun invoke(value: Boolean) = setConfirmed(confirmed, value)
}
