package com.telmetix.app

// Waits here until it passes in the full run (see README, Layout): the SV-20 test of ServiceVisitJobsTest, whose
// helpers it uses. Its preview check never found "Önizleme (62 karakter)…" after "Önizle" in the last runs.
class ServiceVisitJobsTestPending {
    // SV-20: the service SMS templates from "Tüm modüller": a visit plan text without its placeholders is refused
    // with the server's rule; once mended its preview shows the newest planned ticket; saved, the form read again holds it.
    @Test
    fun smsTemplateSaved() {
        openModule("SRV04", "Servis SMS şablonları")
        waitForText("SMS Yönetimi")
        scrollTo("{FisNo} için ziyaret")
        val plan = { compose.onNode(hasSetTextAction() and hasText("Ziyaret planı")) }
        // The save action is the top bar's second icon, after the way back.
        val save = { compose.onAllNodes(hasClickAction() and !hasSetTextAction()).get(1) }
        plan().performTextClearance()
        plan().performTextInput("{Firma}: ziyaretiniz yarın")
        save().performClick()
        // The refusal heads the list, above the templates (the list reaches past them to the preview row).
        scrollTo("ziyaret planında ayrıca {Tarih} zorunludur")
        plan().performTextClearance()
        plan().performTextInput("{Firma}: {FisNo} ziyareti {Tarih} saatinde")
        // The button, below the templates' own "Önizleme (…)" rows.
        compose.waitUntil(60_000) { runCatching { compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("Önizle")) }.isSuccess }
        click("Önizle")
        scrollTo("Önizleme (62 karakter)\nÖrnek Teknik Servis: SV-503 ziyareti 16.12.2026 16:00 saatinde")
        compose.waitUntil(60_000) { runCatching { save().assert(isEnabled()) }.isSuccess }
        save().performClick()
        compose.waitUntil(60_000) { !has("zorunludur") }
        // The screen ignores back while the save runs: press again until it closes.
        compose.waitUntil(60_000) { !has("SMS Yönetimi").also { if (it) compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() } } }
        click("Servis SMS şablonları")
        scrollTo("{FisNo} ziyareti {Tarih} saatinde")
    }
}
