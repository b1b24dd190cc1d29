/*
 * Callback that sets the shared confirmation flag to true.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SalesVisitSalePageOpenConfirm(private val confirm: MutableState<Boolean>) : Function0<Unit> { override fun invoke() { confirm.value = true } }
