/*
 * Callback that sets the shared confirmation flag back to false when invoked.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SalesVisitReturnPageDismissConfirm(private val confirm: MutableState<Boolean>) : Function0<Unit> { override fun invoke() { confirm.value = false } }
