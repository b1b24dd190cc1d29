/*
 * Fills a lazy list for the service settings screen from shared Compose state. When called with a
 * LazyListScope, it adds optional loading, error and status rows, then a form item while no form
 * exists. Once a form is present, it adds one card per commercial section and a block for sending
 * a download code. Every state is read at call time, and child items get the same MutableState
 * objects, so their writes show up in this list.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Card
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.telmetix.app.data.CommercialField
import com.telmetix.app.data.CommercialSection
import com.telmetix.app.data.IssuedFieldDownloadCode
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.ServiceSettingsForm

import kotlinx.coroutines.CoroutineScope

private class ServiceSettingsLazyColumn(
    private val sections: List<CommercialSection>,
    private val busyState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val statusState: MutableState<String?>,
    private val formState: MutableState<ServiceSettingsForm?>,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val valuesState: MutableState<Map<String, String>>,
    private val coroutine: CoroutineScope,
    private val linkState: MutableState<Pair<String, String>?>,
    private val expandedState: MutableState<Set<String>>,
    private val attemptsState: MutableState<Int>,
    private val targetState: MutableState<String>,
    private val codeState: MutableState<IssuedFieldDownloadCode?>
) : Function1<LazyListScope, Unit> {
    override fun invoke(
        lazyListScope: LazyListScope
    ) {
        if (busyState.value) {
            lazyListScope.item {
                ServiceSettingsLoadingItem()
            }
        }
        errorState.value?.let { error ->
            lazyListScope.item {
                ServiceSettingsErrorItem(error)
            }
        }
        statusState.value?.let { status ->
            lazyListScope.item {
                ServiceSettingsStatusItem(status)
            }
        }
        // Shown only with no form and no work running, so it drops out once formState gets a value
        // or busyState turns true.
        if (formState.value == null && !busyState.value) {
            lazyListScope.item {
                ServiceSettingsFormItem(identity, origin, formState, valuesState, coroutine, busyState, errorState)
            }
        }
        // The section cards and the download code block appear only after formState holds a form.
        formState.value?.let { form ->
            lazyListScope.items(
                count = sections.size,
                key = { sectionKey(sections.get(it)) },
                contentType = { null },
                itemContent = { index ->
                    val section = sections.get(index)
                    Card(modifier = Modifier.fillMaxWidth()) {
                        ServiceSettingsSectionContent(section, linkState, expandedState, sections, valuesState, attemptsState, busyState)
                    }
                }
            )
            lazyListScope.item {
                androidx.compose.material3.Text(
                    text = "Veri alma şifresi",
                    style = androidx.compose.material3.MaterialTheme.typography.titleMedium
                )
                androidx.compose.material3.Text(
                    text = "Şifre aktif şubedeki kullanıcı için 15 dakika geçerlidir ve bir kez kullanılabilir. Yeni şifre eskisini geçersiz kılar."
                )
                // The options come from the form's downloadTargets, so the choices change whenever
                // a different form is loaded.
                val targetField = CommercialField("target", label = "Mobil kullanıcı", "choice", "", options = form.downloadTargets, null)
                NativeCommercialField(
                    field = targetField,
                    value = targetState.value,
                    enabled = !busyState.value,
                    onValueChange = remember(targetState) {
                        { value: String -> targetState.value = value }
                    }
                )
                // The target, the form and the shared busy, error and code states are passed to
                // issueDownloadCode.
                Button(
                    onClick = {
                        issueDownloadCode(targetState, form, identity, origin, codeState, coroutine, busyState, errorState)
                    },
                    enabled = !busyState.value && targetState.value.length > 0,
                    content = { androidx.compose.material3.Text(text = "Gönder") }
                )
            }
        }
    }
}
