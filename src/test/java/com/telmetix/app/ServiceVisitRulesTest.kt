package com.telmetix.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ServiceVisitRulesTest {
    // SV-13: a ticket's visit notes an exit received more than five minutes after the entry, with
    // the exit's time; exactly five minutes, an unreadable time, or a missing side gives no note.
    @Test
    fun lateExitIsNotedOnlyPastFiveMinutes() {
        assertEquals(formatBranchLocationTime("2026-12-16T10:05:01Z"), delayedVisit("2026-12-16T10:00:00Z", "2026-12-16T10:05:01Z"))
        assertNull(delayedVisit("2026-12-16T10:00:00Z", "2026-12-16T10:05:00Z"))
        assertNull(delayedVisit("2026-12-16T10:00:00Z", "sonra"))
        assertNull(delayedVisit(null, "2026-12-16T10:05:01Z"))
    }
}
