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
}
