/*
 * Stores the key whose value equals the picked label; `first` throws when no entry matches.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class MobileMarketReportActivityTypePick(
    private val types: Map<String, String>,
    private val activityType: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(label: String) {
        this.activityType.value = this.types.entries.first { it.value == label }.key
    }
}
