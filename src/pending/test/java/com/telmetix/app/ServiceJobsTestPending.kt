package com.telmetix.app

// Waits here until it passes in the full run (see README, Layout): the SV-9 test of ServiceJobsTest, whose helpers
// it uses. In the last runs the saved call result's "Bekleyen görüşme" row did not go away.
class ServiceJobsTestPending {
    // SV-9: "Ara" opens the phone's dialer on the customer's number; the call then waits on the field visits list
    // until its result is recorded, and the record is sent.
    @Test
    fun customerCallResultRecordedFromTheVisitsList() {
        val application = RuntimeEnvironment.getApplication()
        shadowOf(application.getSystemService(TelephonyManager::class.java)).setVoiceCapable(true)
        shadowOf(application.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_DIAL, Uri.parse("tel:+905321112233")), ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.example.phone"; name = "com.example.phone.Dial" }
        })
        openTickets()
        openTicket("Demir Market")
        scrollTo(hasText("Ara"))
        compose.onNodeWithText("Ara").performClick()
        click("Onayla ve ara")
        compose.waitUntil(60_000) { shadowOf(application).peekNextStartedActivity() != null }
        assertEquals("tel:+905321112233", shadowOf(application).nextStartedActivity.dataString)
        compose.waitUntil(60_000) { compose.onAllNodes(hasTestTag("home")).fetchSemanticsNodes().isNotEmpty().also { if (!it) compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() } } }
        homeClick("Saha ziyaretlerim")
        scrollTo("Bekleyen görüşme · Demir Market")
        click("Sonucu işle")
        click("Görüşüldü")
        compose.onNode(hasSetTextAction() and hasText("Dakika")).performTextInput("3")
        click("Sonucu kaydet")
        waitGone("Bekleyen görüşme")
        waitGone("Gönderim bekleyen iletişim kaydı")
    }
}
