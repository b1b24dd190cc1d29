/*
 * Stores the given pick group into the shared picker state, replacing any earlier group or null.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.AdminPick

internal class PickSelectAction(
    private val group: AdminPick,
    private val picker: MutableState<AdminPick?>,
) : () -> Unit {

    override fun invoke() {
        picker.value = group
    }
}
