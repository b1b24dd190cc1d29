/*
 * Click handler that increments the refresh counter, so each click yields a new value.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ServiceTicketsRefreshAction(private val refresh: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        refresh.value = refresh.value + 1
    }
}
