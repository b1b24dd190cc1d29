/*
 * Checks, with plain JUnit and fixed inputs, how nativeReportFileRoute turns an export path and
 * its query map into a report, format and filters, giving null when any part doesn't fit, and how
 * ManagementNavigation.fieldActivity reads an activity link under a base URL; activityTime and
 * layer are checked for what they return.
 */
package com.telmetix.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The export file route's rules (RD-10): which report, format and filters a path may name; the field activity route and times (RD-12). */
class ReportsRulesTest {
    @Test
    fun exportRouteNeedsItsDatesAndRefusesOtherFilters() {
        val december = mapOf("from" to "2026-12-01", "to" to "2026-12-31")
        // Sales with both ISO dates gives a route that holds the same map it was given.
        assertEquals(NativeReportFileRoute(NativeReport.Sales, "excel", december), nativeReportFileRoute("/raporlar/satis/excel", december))
        // A range with no end, or with a dotted start, gives null.
        assertNull(nativeReportFileRoute("/raporlar/satis/pdf", mapOf("from" to "2026-12-01")))
        assertNull(nativeReportFileRoute("/raporlar/karlilik/pdf", mapOf("from" to "01.12.2026", "to" to "2026-12-31")))
        // The aging report takes asOf, so a from/to range is refused.
        assertNull(nativeReportFileRoute("/raporlar/cari-yaslandirma/pdf", december))
        assertEquals(NativeReport.Aging, nativeReportFileRoute("/raporlar/cari-yaslandirma/pdf", mapOf("asOf" to "2026-12-31"))?.report)
        assertNull(nativeReportFileRoute("/raporlar/stok/excel", mapOf("warehouseId" to "0")))
        // The csv format gives null.
        assertNull(nativeReportFileRoute("/raporlar/stok/csv", emptyMap()))
        // The audit report resolves under /yonetim, not under /raporlar.
        assertNull(nativeReportFileRoute("/raporlar/denetim-kayitlari/excel", emptyMap()))
        assertEquals(NativeReport.Audit, nativeReportFileRoute("/yonetim/denetim-kayitlari/excel", mapOf("search" to "TRK"))?.report)
    }

    // RD-12: the activity route's day, person and status words; times are shown on Istanbul's clock, other text as it came.
    @Test
    fun fieldActivityRouteAndTimes() {
        val base = "https://erp.ornek.test/"
        // The word open becomes status 1 and closed becomes status 2.
        assertEquals(FieldActivityRoute(true, "2026-12-15", true, 12, 1), ManagementNavigation.fieldActivity(base, base + "satis-saha/aktivite/harita?day=2026-12-15&personnelId=12&status=open"))
        assertEquals(FieldActivityRoute(false, status = 2), ManagementNavigation.fieldActivity(base, base + "servis/aktivite?personnelId=0&status=closed"))
        // A dotted day is refused, as in the export route.
        assertNull(ManagementNavigation.fieldActivity(base, base + "satis-saha/aktivite?day=15.12.2026"))
        // 07:30Z shows as 10:30:00 on Istanbul's UTC+3 clock, while text without a zone comes back
        // as given.
        assertEquals("10:30:00", activityTime("2026-12-15T07:30:00Z"))
        assertEquals("2026-12-15 10:30", activityTime("2026-12-15 10:30"))
        assertEquals("—", activityTime(null))
        assertEquals("actual", layer("departure"))
    }
}
