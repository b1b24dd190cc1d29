package com.telmetix.app.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class MobileEnvironmentPolicyTest {
    @Test
    fun passwordRecoveryUrlKeepsOnlySchemeHostAndPort() {
        assertEquals(
            "https://mobile.example/sifremi-unuttum",
            MobileEnvironmentPolicy.passwordRecoveryURL("https://mobile.example/api/v1/?x=1")
        )
        assertEquals(
            "http://127.0.0.1:8080/sifremi-unuttum",
            MobileEnvironmentPolicy.passwordRecoveryURL("http://127.0.0.1:8080/")
        )
    }

    @Test
    fun passwordRecoveryUrlRefusesOtherSchemesAndUserInfo() {
        listOf("ftp://mobile.example/", "https://user:secret@mobile.example/", "file:///tmp/x").forEach { base ->
            assertThrows(IllegalArgumentException::class.java) { MobileEnvironmentPolicy.passwordRecoveryURL(base) }
        }
    }

    @Test
    fun resolveKeepsTheInitialUrlWithoutASelection() {
        assertEquals(MobileEnvironmentPolicy.test, MobileEnvironmentPolicy.resolve(true, "http://127.0.0.1/"))
        assertEquals(MobileEnvironmentPolicy.production, MobileEnvironmentPolicy.resolve(false, "http://127.0.0.1/"))
        assertEquals("http://127.0.0.1/", MobileEnvironmentPolicy.resolve(null, "http://127.0.0.1/"))
    }

    // SH-4: the "telmetix.server" setting stands for both addresses; without it the given ones stand.
    @Test
    fun serverSettingIsBothTheLiveAndTheTestAddress() {
        val setting = System.getProperty("telmetix.server")
        try {
            System.clearProperty("telmetix.server")
            assertEquals("https://mobile.example/", MobileEnvironmentPolicy.resolve(false, "http://127.0.0.1/"))
            assertEquals("https://mobile-test.example/", MobileEnvironmentPolicy.resolve(true, "http://127.0.0.1/"))
            System.setProperty("telmetix.server", "http://127.0.0.1:8080/")
            assertEquals("http://127.0.0.1:8080/", MobileEnvironmentPolicy.resolve(false, "https://fieldsales.example/"))
            assertEquals("http://127.0.0.1:8080/", MobileEnvironmentPolicy.resolve(true, "https://fieldsales.example/"))
        } finally {
            if (setting == null) System.clearProperty("telmetix.server") else System.setProperty("telmetix.server", setting)
        }
    }
}
