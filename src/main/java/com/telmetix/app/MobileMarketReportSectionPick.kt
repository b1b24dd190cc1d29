/*
 * Finds the choice whose label matches, stores its key as the section and resets page to 1;
 * `first` throws if no label matches.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class MobileMarketReportSectionPick(
    private val choices: List<Pair<String, String>>,
    private val section: MutableState<String>,
    private val page: MutableState<Int>,
) : (String) -> Unit {
    override fun invoke(label: String) {
        val (value, _) = this.choices.first { it.second == label }
        this.section.value = value
        this.page.value = 1
    }
}
