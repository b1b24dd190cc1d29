/*
 * Fills a lazy list of native modules from Compose state that is shared with its callers. Each
 * time invoke runs, it reads the current values and emits a header, then an empty-state item when
 * loading ended with no rows and no error, then one keyed row per module.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.NativeModule

/**
 * Implementing Function1 lets an instance be passed wherever a LazyListScope.() -> Unit content
 * lambda is expected.
 */
internal class NativeModuleListContent(
    private val submitted: MutableState<String>,
    private val query: MutableState<String>,
    private val refresh: MutableIntState,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val rows: MutableState<List<NativeModule>>,
    private val openNative: (String) -> Boolean,
    private val back: () -> Unit,
    private val selected: MutableState<NativeModule?>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(
        lazyListScope: LazyListScope
    ) {
        lazyListScope.item {
            NativeModuleHeader(submitted, query, refresh, busy, error)
        }
        // Empty state: loading finished with no rows and no error
        if (!busy.value && rows.value.isEmpty() && error.value == null) {
            lazyListScope.item {
                NativeModulesEmptyState()
            }
        }
        val items = rows.value
        // Compose requires keys to be unique within the list, so NativeModuleKey must not repeat
        // across modules.
        lazyListScope.items(
            items,
            key = { nativeModule: NativeModule ->
                NativeModuleKey(
                    nativeModule
                )
            }
        ) { nativeModule: NativeModule ->
            NativeModuleRow(nativeModule, openNative, back, selected, busy)
        }
    }
}
