package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.sText

/*
 * Shared names the commercial screens use and main lacks. branchFlag is the admin area's reader
 * (BranchTradesScreen.kt, still pending here), copied in its own form; one copy goes when both meet.
 */

fun JsonObject.branchFlag(key: String): Boolean = sText(key) == "true"
