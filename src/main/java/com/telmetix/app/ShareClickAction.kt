/*
 * Click handler whose only effect is setting sharing to true.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ShareClickAction(private val sharing: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        sharing.value = true
    }
}
