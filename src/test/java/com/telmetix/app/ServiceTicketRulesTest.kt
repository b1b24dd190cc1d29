package com.telmetix.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ServiceTicketRulesTest {
    // A record correction needs its note, caps the texts after trimming and checks the phone against its country.
    @Test
    fun correctionFieldsAreRequiredCappedAndPhoneChecked() {
        assertEquals("Düzeltme notu alanını doldurun.", problem("note", "Düzeltme notu", "  "))
        assertEquals("Seri no en fazla 150 karakter olabilir.", problem("serialNumber", "Seri no", "x".repeat(151)))
        assertNull(problem("serialNumber", "Seri no", " " + "x".repeat(150) + " "))
        assertEquals("Telefon numarası ülke koduyla uyuşmuyor.", problem("contactPhone", "Telefon", "0212"))
        assertNull(problem("contactPhone", "Telefon", "0532 111 22 33"))
        assertNull(problem("contactPhone", "Telefon", ""))
    }

    // Only a push to a ticket's own page opens the ticket: no leading zero, no sub-page.
    @Test
    fun pushTargetNamesOnlyATicketPage() {
        assertEquals(42L, ServiceNotificationTarget.ticketId("/servis/fisler/42"))
        assertNull(ServiceNotificationTarget.ticketId("/servis/fisler/042"))
        assertNull(ServiceNotificationTarget.ticketId("/servis/fisler/42/yazdir"))
        assertNull(ServiceNotificationTarget.ticketId(null))
    }
}
