/*
 * Bundles a report, its export format name and string filters.
 */
package com.telmetix.app

internal data class NativeReportFileRoute(
    val report: NativeReport,
    val format: String,
    val filters: Map<String, String>,
)
