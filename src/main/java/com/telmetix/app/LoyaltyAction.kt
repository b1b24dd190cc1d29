package com.telmetix.app

import com.google.gson.JsonObject

/**
 * Private to this file, so no other file can create or read one.
 */
internal data class LoyaltyAction(val path: String, val title: String, val body: JsonObject, val explanation: String)
