// Tests of CommercialJobsTest that do not pass yet (they are not compiled). They belong in CommercialJobsTest.
// socialReviewApprovedFromItsNotification: the approval opens and is approved, but the test then hangs in
// ActivityScenario.close (after the notification's intent was delivered with Instrumentation.callActivityOnNewIntent);
// it needs another way to hand the notification's intent to the running MainActivity. Its imports: android.Manifest,
// android.app.NotificationManager, androidx.test.platform.app.InstrumentationRegistry, RemoteMessage,
// MarketMessagingService, MarketPush, org.robolectric.Robolectric, Shadows.shadowOf, Assert.assertEquals.
    // CO-2: a review push's notification opens the draft's approval, where it is approved.
    @Test
    fun socialReviewApprovedFromItsNotification() {
        signIn()
        val app = compose.activity.application
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val push = RemoteMessage.Builder("telmetix@fcm.googleapis.com")
            .setData(mapOf("targetUrl" to "/yonetim/sosyal-medya/6d1f5c2e-3b7a-4c8e-9f01-2a3b4c5d6e7f/onay/1", "announcementId" to "41"))
            .build()
        Robolectric.buildService(MarketMessagingService::class.java).create().get().onMessageReceived(push)
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(MarketPush.INBOX_TAG, 0)
        assertEquals("social_reviews", notification.channelId)
        val opened = shadowOf(notification.contentIntent).savedIntent
        compose.runOnUiThread { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(compose.activity, opened) }
        waitForText("Hafta sonu kahve indirimi")
        scrollTo("Onayla")
        click("Onayla")
        waitForText("Vazgeç")
        compose.onAllNodesWithText("Onayla").onLast().performClick()
        scrollTo("Onay sonrası yayın kuyruğuna alınır.")
    }

