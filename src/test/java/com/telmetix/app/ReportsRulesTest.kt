package com.telmetix.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The export file route's rules (RD-10): which report, format and filters a path may name. */
class ReportsRulesTest {
    @Test
    fun exportRouteNeedsItsDatesAndRefusesOtherFilters() {
        val december = mapOf("from" to "2026-12-01", "to" to "2026-12-31")
        assertEquals(NativeReportFileRoute(NativeReport.Sales, "excel", december), nativeReportFileRoute("/raporlar/satis/excel", december))
        assertNull(nativeReportFileRoute("/raporlar/satis/pdf", mapOf("from" to "2026-12-01")))
        assertNull(nativeReportFileRoute("/raporlar/karlilik/pdf", mapOf("from" to "01.12.2026", "to" to "2026-12-31")))
        assertNull(nativeReportFileRoute("/raporlar/cari-yaslandirma/pdf", december))
        assertEquals(NativeReport.Aging, nativeReportFileRoute("/raporlar/cari-yaslandirma/pdf", mapOf("asOf" to "2026-12-31"))?.report)
        assertNull(nativeReportFileRoute("/raporlar/stok/excel", mapOf("warehouseId" to "0")))
        assertNull(nativeReportFileRoute("/raporlar/stok/csv", emptyMap()))
        assertNull(nativeReportFileRoute("/raporlar/denetim-kayitlari/excel", emptyMap()))
        assertEquals(NativeReport.Audit, nativeReportFileRoute("/yonetim/denetim-kayitlari/excel", mapOf("search" to "TRK"))?.report)
    }
}
