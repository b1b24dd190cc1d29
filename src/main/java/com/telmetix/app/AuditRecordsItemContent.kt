/*
 * Draws the audit record filter controls inside a lazy list item: a search field, an action
 * dropdown, a fetch button and export actions. All state lives in the MutableState holders passed
 * in. The text field and the dropdown change only search and action. The button copies both into
 * filters and bumps revision, so typing alone never changes the committed query. Export actions
 * get the committed filters, not the live inputs, and show only when nothing is loading and no
 * error is set.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiTextButton

@Composable
private fun LazyItemScope.AuditRecordsItemContent(search: androidx.compose.runtime.MutableState<String>, filters: androidx.compose.runtime.MutableState<Map<String, String>>, action: androidx.compose.runtime.MutableState<String>, expanded: androidx.compose.runtime.MutableState<Boolean>, revision: MutableIntState, loading: androidx.compose.runtime.MutableState<Boolean>, error: androidx.compose.runtime.MutableState<String?>) {
	Text("Son 90 günün işlem ve mobil iletişim kayıtları · En son 250 kayıt")
	OutlinedTextField(
		value = search.value,
		onValueChange = { search.value = it },
		label = { Text("Konu, ID veya telefon ara") },
		singleLine = true,
		modifier = Modifier.fillMaxWidth()
	)
	Box {
		KobiTextButton(
			onClick = { expanded.value = true }
		) {
			// Shows the label from actions for the current value, or the raw value when actions
			// has no entry for it.
			Text(actions[action.value] ?: action.value)
		}
		DropdownMenu(
			expanded = expanded.value,
			onDismissRequest = { expanded.value = false }
		) {
			actions.forEach { (value, label) ->
				DropdownMenuItem(
					text = { Text(label) },
					onClick = {
						action.value = value
						expanded.value = false
					}
				)
			}
		}
	}
	KobiButton(
		onClick = {
			filters.value = mapOf("action" to action.value, "search" to search.value.trim())
			revision.intValue += 1
		},
		enabled = !loading.value
	) {
		Text("Sonuçları Getir")
	}
	if (!loading.value && error.value == null) {
		ReportExportActions(
			report = NativeReport.Audit,
			filters = filters.value
		)
	}
}
