package com.telmetix.app

import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function0

/**
 * Click handler that passes creating and true to PersonnelScreen$lambda$881.
 */
internal class PersonnelScreenCreateClick(
    private val creating: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        MainActivityKt.`PersonnelScreen$lambda$881`(creating, true);
    }
}
