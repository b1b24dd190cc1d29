/*
 * Invoking it clears the selected visit by setting the shared target state to null.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.BranchTicketVisit

private class ClearTargetAction(
	private val target: MutableState<BranchTicketVisit?>
) : Function0<Unit> {
	override fun invoke() {
		var self = this

		self.target.value = null

		return
	}
}
