/*
 * Sets the shared details Boolean state to false whenever it is invoked.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class DashboardDetailsDismiss(private val details: MutableState<Boolean>) {
    operator fun invoke() { details.value = false }
}
