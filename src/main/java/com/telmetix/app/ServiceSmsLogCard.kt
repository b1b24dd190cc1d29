package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.telmetix.app.data.ServiceSmsLogEntry

/** One entry of the service SMS log (ServiceSmsScreen): opens its ticket, and offers a resend where the log allows one. */
@Composable
internal fun ServiceSmsLogCard(
    record: ServiceSmsLogEntry,
    open: (() -> Unit)?,
    openRecord: (() -> Unit)?,
    retry: (() -> Unit)?,
) {
    val click = open ?: openRecord
    ListItem(
        headlineContent = { ServiceSmsTitle(record)() },
        modifier = Modifier.clickable(enabled = click != null) { click?.invoke() },
        supportingContent = { ServiceSmsDetails(record)() },
        trailingContent = retry?.let { { TextButton(it) { Text("Yeniden dene") } } },
    )
}

@Composable
internal fun EmptyStateText(text: String) = EmptyState(text)
