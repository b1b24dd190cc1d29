/*
 * Stores the row's title and path as the destination pair; a row whose path is null leaves the
 * current destination unchanged.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.DashboardRow

private class DashboardRowOpen(
    private val row: DashboardRow,
    private val destination: MutableState<Pair<String, String>?>,
) {
    operator fun invoke() { row.path?.let { destination.value = row.title to it } }
}
