/*
 * Row selection callback taking the row as an argument, so one instance can serve every row. Rows
 * with a null path are ignored.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.DashboardRow

private class DashboardRowSelection(
    private val destination: MutableState<Pair<String, String>?>,
) : (DashboardRow) -> Unit {
    override fun invoke(row: DashboardRow) {
        row.path?.let {
            destination.value = row.title to it
        }
    }
}
