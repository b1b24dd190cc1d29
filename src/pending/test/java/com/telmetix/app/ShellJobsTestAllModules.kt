// SH-7's test of ShellJobsTest: goes back into that class once NativeModulesScreen (and ManagementScreen) are in the build.
    // SH-7: all modules come from the server; a search keeps the matching ones.
    @Test
    fun allModulesSearchByQuery() {
        signIn()
        waitFor("home")
        compose.onNodeWithTag("home").performScrollToNode(hasText("Tüm modüller"))
        compose.onNodeWithText("Tüm modüller").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Ürünler")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction()).performTextInput("kasa")
        compose.onNodeWithContentDescription("Ara").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Kasa")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Ürünler").assertDoesNotExist()
    }
