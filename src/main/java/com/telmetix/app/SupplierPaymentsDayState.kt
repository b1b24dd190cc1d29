/*
 * Factory that builds a new Compose string state holding today's local date in LocalDate's ISO
 * yyyy-MM-dd form.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.time.LocalDate

internal object SupplierPaymentsDayState : Function0<MutableState<String>> {
    override fun invoke(): MutableState<String> = mutableStateOf(LocalDate.now().toString())
}
