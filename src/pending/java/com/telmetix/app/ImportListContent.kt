/*
 * Builds the items of the Excel import screen's LazyColumn from shared Compose state, always in
 * this order: loading indicator, error, template entry, message, result panel, validation error
 * lines, then row items. State values are read into locals, so each item lambda captures the value
 * that passed its null check. Launchers, session, scope and the state holders are passed on
 * unchanged to ResultItemContent.
 */
package com.telmetix.app

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope

import kotlinx.coroutines.CoroutineScope

// Isi LazyColumn pada layar impor Excel.
internal class ImportListContent(
    private val templateOnly: Boolean,
    private val errors: List<String>,
    private val rows: List<JsonObject>,
    private val busy: MutableState<Boolean>,
    private val form: MutableState<JsonObject?>,
    private val error: MutableState<String?>,
    private val retry: MutableIntState,
    private val template: ManagedActivityResultLauncher<String, Uri?>,
    private val message: MutableState<String?>,
    private val date: MutableState<String>,
    private val preview: MutableState<JsonObject?>,
    private val type: MutableIntState,
    private val pick: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val filename: MutableState<String?>,
    private val content: MutableState<ByteArray?>,
    private val path: String,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val scope: CoroutineScope,
    private val confirm: MutableState<Boolean>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        val activeForm = form.value
        // Indikator muat saat sibuk atau saat form belum tersedia tanpa error.
        if (busy.value || !templateOnly && activeForm == null && error.value == null) {
            // Because && binds tighter than ||, this reads as busy OR (not templateOnly AND no
            // form AND no error). For example, templateOnly = true with busy = false shows no
            // indicator, even before any form exists.
            lazyColumn.item(content = nativeExcelImportLambda1())
        }
        val activeError = error.value
        if (activeError != null) {
            // The error item is independent of busy, so it can appear directly under the loading
            // indicator.
            lazyColumn.item {
                ErrorItemContent(activeError = activeError, templateOnly = templateOnly, form = form, retry = retry)
            }
        }
        if (templateOnly) {
            // The template entry depends only on templateOnly, so it is shown whether or not an
            // error or form is present.
            lazyColumn.item { TemplateItemContent(template = template, busy = busy) }
        }
        val activeMessage = message.value
        if (activeMessage != null) {
            lazyColumn.item {
                MessageItemContent(activeMessage = activeMessage)
            }
        }
        val activeForm2 = form.value
        // The result panel needs only a non-null form, so it still appears while busy, below the
        // indicator.
        if (activeForm2 != null) {
            lazyColumn.item {
                ResultItemContent(
                    activeForm2,
                    date,
                    preview,
                    rows,
                    errors,
                    type,
                    busy,
                    template,
                    pick,
                    filename,
                    content,
                    form,
                    path,
                    identity,
                    origin,
                    message,
                    scope,
                    error,
                    confirm
                )
            }
        }
        // Error lines and row items always come after the single items. contentType returns null
        // for every entry, so they all share one content type, and with no key given they are
        // identified by position.
        lazyColumn.items(items = errors, contentType = { null }) { Text(text = it, color = MaterialTheme.colorScheme.error) }
        lazyColumn.items(items = rows, contentType = { null }) {
            // Each row object feeds both the headline and the supporting text of its list item.
            ListItem(
                headlineContent = { RowHeadline(row = it) },
                supportingContent = { RowSupporting(row = it) }
            )
        }
    }
}
