/*
 * Holds an action that closes the invite dialog by setting its state flag to false.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class MobileAdminCloseInviteAction(
    private val inviteState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        inviteState.value = false
    }
}
