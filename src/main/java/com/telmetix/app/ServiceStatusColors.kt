/*
 * Holds fixed colors for service states and maps integer status codes to one of them.
 */
package com.telmetix.app

import androidx.compose.ui.graphics.Color

object ServiceStatusColors {
    val Open = Color(4282865001L)

    val Assigned = Color(4280110808L)

    val InProgress = Color(4288301824L)

    val Completed = Color(4279657780L)

    val Cancelled = Color(4290321436L)

    val Planned = Color(4285343961L)

    val Overdue = Color(4288614969L)

    /**
     * Codes 2 to 5 each pick their own color; any other value, such as 0 or 7, falls back to Open.
     */
    fun forStatus(status: Int): Color {
        return when (status) {
            2 -> Assigned
            3 -> InProgress
            4 -> Completed
            5 -> Cancelled
            else -> Open
        }
    }
}
