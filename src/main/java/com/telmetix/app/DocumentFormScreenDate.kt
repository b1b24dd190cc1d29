/*
 * Creates a text state holding today's date from the system clock, in ISO year-month-day form.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.time.LocalDate

object DocumentFormScreenDate : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf(LocalDate.now().toString())
}
