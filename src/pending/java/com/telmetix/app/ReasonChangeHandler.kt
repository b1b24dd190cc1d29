package com.telmetix.app

import androidx.compose.runtime.MutableState
import java.util.UUID

private class ReasonChangeHandler(
	private val reason: MutableState<String>,
	private val operation: MutableState<String>
) : Function1<String, Unit> {
	override fun invoke(
		it: String
	) {
		var self = this
		var text = it

		// Anything past 2000 characters is dropped, so the note never exceeds that length.
		self.reason.value = text.take(2000)
		// Every edit starts a new operation id
		self.operation.value = UUID.randomUUID().toString()

		return
	}
}
