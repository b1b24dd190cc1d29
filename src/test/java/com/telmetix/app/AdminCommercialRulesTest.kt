package com.telmetix.app

import androidx.compose.runtime.mutableStateOf
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

// Rules the mobile decisions (AD-5) and social posts (CO-1) screens rest on: where back leads, and
// what switching the social page clears.
class AdminCommercialRulesTest {
    @Test
    fun backFromADecisionReturnsToTheListOnlyWhenTheListWasShown() {
        var left = 0
        val submitting = mutableStateOf(false)
        val fromList = mutableStateOf<String?>("7")
        LeaveAction(null, { left++ }, submitting, fromList)()
        assertNull(fromList.value)
        assertEquals(0, left)

        val direct = mutableStateOf<String?>("7")
        LeaveAction("7", { left++ }, submitting, direct)()
        assertEquals(1, left)

        submitting.value = true
        val busy = mutableStateOf<String?>("8")
        LeaveAction(null, { left++ }, submitting, busy)()
        assertEquals("8", busy.value)
        assertEquals(1, left)
    }

    @Test
    fun openingTheDraftPageDropsTheLoadedPageAndItsMessages() {
        val data = mutableStateOf<JsonObject?>(JsonObject())
        val error = mutableStateOf<String?>("x")
        val message = mutableStateOf<String?>("y")
        val page = mutableStateOf(SocialPage.Schedules)
        val draftId = mutableStateOf("12")
        SocialDraftOpenAction(data, error, message, page, draftId)()
        assertEquals(SocialPage.Draft, page.value)
        assertNull(data.value); assertNull(error.value); assertNull(message.value)
        assertEquals("", draftId.value)
    }

    // ManagementScreen's path rules (SH-15) for the admin and commercial routes.
    @Test
    fun inAppPathsOpenTheirRoutesAndRejectOthers() {
        val base = "http://127.0.0.1:8080/"
        fun url(path: String) = "http://127.0.0.1:8080$path"
        assertEquals(AdminRoute(AdminArea.Branches), ManagementNavigation.admin(base, url("/subeler")))
        assertEquals(AdminRoute(AdminArea.Users, null, true), ManagementNavigation.admin(base, url("/kullanicilar/olustur")))
        assertEquals(AdminRoute(AdminArea.Roles, 5, true), ManagementNavigation.admin(base, url("/roller/5/duzenle")))
        assertNull(ManagementNavigation.admin(base, url("/roller/05")))
        assertNull(ManagementNavigation.admin(base, "http://baska.test/subeler"))
        assertEquals(LoyaltyRoute(3, 2), ManagementNavigation.loyalty(base, url("/sadakat-programlari/3?page=2")))
        assertEquals(ContractDestination.Edit(4, 2), ManagementNavigation.salesContract(base, url("/satis-kontratlari/4/revizyon/2")))
        assertEquals(FieldActivityRoute(false, "2026-12-01", true, 3, 1),
            ManagementNavigation.fieldActivity(base, url("/servis/aktivite/harita?day=2026-12-01&personnelId=3&status=open")))
        assertNull(ManagementNavigation.fieldActivity(base, url("/satis-saha/aktivite?day=01.12.2026")))
        assertEquals(CatalogManagementEdit("personeller", 9), catalogManagementEdit("/personeller/9/duzenle"))
        assertNull(catalogManagementEdit("/personeller/9"))
    }
}
