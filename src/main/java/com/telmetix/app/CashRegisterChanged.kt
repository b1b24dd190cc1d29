/*
 * Returns a callback that passes each cash register id to changeValues as a SetCashRegister.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

private fun CashRegisterChanged(values: MutableState<JsonObject>): (Long) -> Unit =
    { cashRegisterId -> changeValues(values, SetCashRegister(cashRegisterId)) }
