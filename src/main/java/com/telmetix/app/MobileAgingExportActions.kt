/*
 * List item that passes the fixed Aging report and the caller's filters map to ReportExportActions
 * unchanged.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// Dışa aktarma aksiyonları.
class MobileAgingExportActions(
    private val filters: Map<String, String>,
) {

    @Composable
    fun LazyItemScope.Content() {
        ReportExportActions(report = NativeReport.Aging, filters = filters)
    }
}
