/*
 * Title text that follows the current mode. An active edit shows its own label; otherwise the text
 * depends on whether a visit is selected.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ServiceCalendarTitle(
    private val editor: MutableState<CalendarEdit?>,
    private val selected: MutableState<Long?>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        val edit = editor.value
        // An edit label always takes precedence over selection. With no edit, a null selected id
        // picks the calendar heading and any id picks the details heading.
        val label =
            edit?.label
                ?: if (selected.value == null) "Servis Takvimi ve Rota" else "Ziyaret ayrıntıları"

        Text(label)
    }
}
