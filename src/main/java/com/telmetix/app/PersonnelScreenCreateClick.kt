package com.telmetix.app

import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function0

/**
 * Click handler that opens the form for a new person.
 */
internal class PersonnelScreenCreateClick(
    private val creating: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        creating.value = true
    }
}
