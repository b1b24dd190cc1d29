/*
 * Click handler for one row that sets the destination to the row's title and path, or does nothing
 * when path is null.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.DashboardRow

private class DashboardRowAction(
    private val row: DashboardRow,
    private val destination: MutableState<Pair<String, String>?>,
) : () -> Unit {
    override fun invoke() {
        row.path?.let {
            destination.value = row.title to it
        }
    }
}
