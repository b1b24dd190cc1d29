/*
 * Stores the picked vehicle id; the editor also uses this state to keep a disabled vehicle listed
 * while it is selected.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SalesRouteEditorVehicleChange(
    private val vehicleDelegate: MutableState<Long>,
) : Function1<Long, Unit> {
    override fun invoke(p1: Long) {
        vehicleDelegate.value = p1
    }
}
