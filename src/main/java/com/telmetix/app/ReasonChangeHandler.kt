package com.telmetix.app

import androidx.compose.runtime.MutableState
import java.util.UUID

/**
 * Stores the reason exactly as typed, including blank or multi-line text. With an operation id,
 * anything past 2000 characters is dropped and every edit starts a new operation id.
 */
internal class ReasonChangeHandler(
	private val reason: MutableState<String>,
	private val operation: MutableState<String>? = null,
) : Function1<String, Unit> {
	override fun invoke(
		it: String
	) {
		if (operation == null) {
			reason.value = it
			return
		}
		// Anything past 2000 characters is dropped, so the note never exceeds that length.
		reason.value = it.take(2000)
		// Every edit starts a new operation id
		operation.value = UUID.randomUUID().toString()
	}
}
