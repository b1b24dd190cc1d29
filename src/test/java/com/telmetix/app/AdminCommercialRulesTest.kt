/*
 * Calls the screens' action objects and helpers directly, with plain mutableStateOf holders
 * standing for screen state, then asserts on the state left behind or the value returned. No
 * composition runs. Each test builds its own holders, so no state passes between tests.
 */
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
        // The leave counter is shared by all three cases, so its asserts are cumulative: 0, then
        // 1, then still 1.
        var left = 0
        val submitting = mutableStateOf(false)
        val fromList = mutableStateOf<String?>("7")
        // With a null first argument the action clears the selection instead of leaving.
        LeaveAction(null, { left++ }, submitting, fromList)()
        assertNull(fromList.value)
        assertEquals(0, left)

        val direct = mutableStateOf<String?>("7")
        // With "7" given, the leave callback runs once, raising left from 0 to 1.
        LeaveAction("7", { left++ }, submitting, direct)()
        assertEquals(1, left)

        // While submitting is true the action does nothing: "8" stays and left stays 1.
        submitting.value = true
        val busy = mutableStateOf<String?>("8")
        LeaveAction(null, { left++ }, submitting, busy)()
        assertEquals("8", busy.value)
        assertEquals(1, left)
    }

    @Test
    fun openingTheDraftPageDropsTheLoadedPageAndItsMessages() {
        // Every holder starts with a non-empty value so the asserts show each one was reset.
        val data = mutableStateOf<JsonObject?>(JsonObject())
        val error = mutableStateOf<String?>("x")
        val message = mutableStateOf<String?>("y")
        val page = mutableStateOf(SocialPage.Schedules)
        val draftId = mutableStateOf("12")
        SocialDraftOpenAction(data, error, message, page, draftId)()
        assertEquals(SocialPage.Draft, page.value)
        assertNull(data.value); assertNull(error.value); assertNull(message.value)
        // draftId is emptied to "", not set to null.
        assertEquals("", draftId.value)
    }

    // ManagementScreen's path rules (SH-15) for the admin and commercial routes.
    @Test
    fun inAppPathsOpenTheirRoutesAndRejectOthers() {
        // base ends with a slash and url adds the path without one; both must match as the same
        // origin.
        val base = "http://127.0.0.1:8080/"
        fun url(path: String) = "http://127.0.0.1:8080$path"
        assertEquals(AdminRoute(AdminArea.Branches), ManagementNavigation.admin(base, url("/subeler")))
        assertEquals(AdminRoute(AdminArea.Users, null, true), ManagementNavigation.admin(base, url("/kullanicilar/olustur")))
        assertEquals(AdminRoute(AdminArea.Roles, 5, true), ManagementNavigation.admin(base, url("/roller/5/duzenle")))
        // A zero-padded id is refused, as is a link to another host on the next line.
        assertNull(ManagementNavigation.admin(base, url("/roller/05")))
        assertNull(ManagementNavigation.admin(base, "http://baska.test/subeler"))
        // The page number is read from the query string.
        assertEquals(LoyaltyRoute(3, 2), ManagementNavigation.loyalty(base, url("/sadakat-programlari/3?page=2")))
        assertEquals(ContractDestination.Edit(4, 2), ManagementNavigation.salesContract(base, url("/satis-kontratlari/4/revizyon/2")))
        assertEquals(FieldActivityRoute(false, "2026-12-01", true, 3, 1),
            ManagementNavigation.fieldActivity(base, url("/servis/aktivite/harita?day=2026-12-01&personnelId=3&status=open")))
        // A dotted day is refused; the accepted form is the one two lines up.
        assertNull(ManagementNavigation.fieldActivity(base, url("/satis-saha/aktivite?day=01.12.2026")))
        assertEquals(CatalogManagementEdit("personeller", 9), catalogManagementEdit("/personeller/9/duzenle"))
        assertNull(catalogManagementEdit("/personeller/9"))
    }

    // What a branch or user save sends (AD-1/2): typed values, blank optional fields as null, roleId 0
    // for a fixed-role user type, numeric picks as numbers with unparsable entries dropped.
    @Test
    fun adminSaveBodyClearsBlankOptionalsAndTypesPicks() {
        // The key fills both leading arguments, so a field's label equals its key.
        fun field(key: String, kind: String = "text") = com.telmetix.app.data.CommercialField(key, key, kind, "", null, null)
        val pick = com.telmetix.app.data.AdminPick("branchIds", "Şubeler", null, true, true, emptyList(), emptyList())
        val form = com.telmetix.app.data.AdminForm("t", JsonObject().apply { addProperty("id", 4) }, listOf(field("name"), field("phone"), field("roleId", "choice")), listOf(pick), null, listOf("Cashier"))
        // Traced: " Ali " is trimmed to "Ali", phone is missing and becomes JSON null, roleId "21"
        // becomes 0, id 4 is copied from the form's JSON, and branch picks "2" and "x" give [2].
        val body = adminInput(AdminArea.Users, form, form.fields, mapOf("name" to " Ali ", "roleId" to "21", "userType" to "Cashier"), mapOf("branchIds" to listOf("2", "x")), true)
        assertEquals("Ali", body.get("name").asString)
        assertEquals(true, body.get("phone").isJsonNull)
        assertEquals(0, body.get("roleId").asInt)
        assertEquals(4, body.get("id").asInt)
        assertEquals("[2]", body.get("branchIds").toString())
        // address is in neither field list, yet the body still carries it as JSON null.
        val branch = adminInput(AdminArea.Branches, form.copy(picks = emptyList()), listOf(field("name"), field("city")), mapOf("name" to "Bostancı", "city" to "İzmir"), emptyMap(), false)
        assertEquals("İzmir", branch.get("city").asString)
        assertEquals(true, branch.get("address").isJsonNull)
    }

    // The server resources figures (AD-9): uptime parts and Turkish number style.
    @Test
    fun serverResourceFiguresFormat() {
        // 93,784 s is 86,400 + 7,200 + 180 + 4, so 1 day, 2 hours, 3 minutes; the leftover seconds
        // are dropped.
        assertEquals("1 g 2 sa 3 dk", Fmt.duration(93_784))
        // 300 s shows only minutes, so zero parts are left out.
        assertEquals("5 dk", Fmt.duration(300))
        // Thousands are grouped with a dot and the decimal part follows a comma.
        assertEquals("20.480,5", Fmt.compact(20_480.5))
        assertEquals("—", Fmt.compact(null))
    }

    // The input checks of the print design save (AD-10) and the Excel import's file (AD-13) answer
    // with the app's messages: a number field that does not parse, a file that is not .xlsx/.csv,
    // one past 5 MB (as given or as read), an empty one.
    @Test
    fun printDesignAndExcelInputChecksAnswerWithTheirMessages() {
        // error starts null, so the later assert shows the save set it.
        val error = mutableStateOf<String?>(null)
        val form = com.telmetix.app.data.PrintDesignForm(listOf(com.telmetix.app.data.CommercialField("copies", "Kopya", "integer", "", null, null)), emptyList(), emptyList(), emptyList(), "t")
        kotlinx.coroutines.runBlocking {
            // "iki" is typed into the integer field copies and does not parse as a number.
            PrintDesignSaveCoroutine(PrintDesignTarget("template"), form, androidx.compose.runtime.mutableStateMapOf("copies" to "iki"), {}, mutableStateOf(emptySet()), mutableStateOf(emptyList()),
                com.telmetix.app.data.MobileSessionScope(1, 1, "u"), "", error, mutableStateOf(true)).save()
        }
        assertEquals("Sayısal alanları kontrol edin.", error.value)
        // A .xls name is refused with null; an upper-case .CSV is accepted and keeps its name as
        // given.
        assertNull(importFile("liste.xls", byteArrayOf(1)))
        assertEquals("LISTE.CSV", importFile("LISTE.CSV", byteArrayOf(1))?.name)
        fun refusal(size: Long, bytes: ByteArray) = runCatching { java.io.ByteArrayInputStream(bytes).readExcelBounded(size) }.exceptionOrNull()?.message
        // A declared size of 6 MiB is refused although the stream holds one byte.
        assertEquals("Excel dosyası 5 MB sınırını aşamaz.", refusal(6L * 1024 * 1024, byteArrayOf(1)))
        // With size -1, a stream one byte over 5 MiB is refused as it is read.
        assertEquals("Excel dosyası 5 MB sınırını aşamaz.", refusal(-1, ByteArray(5 * 1024 * 1024 + 1)))
        // With size -1 and no bytes, the empty-file message is given.
        assertEquals("Excel dosyası boş.", refusal(-1, ByteArray(0)))
    }
}
