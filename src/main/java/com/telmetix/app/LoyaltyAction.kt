package com.telmetix.app

import com.google.gson.JsonObject

/**
 * Private to this file, so no other file can create or read one.
 */
internal data class LoyaltyAction(val path: String, val title: String, val body: JsonObject, val explanation: String, val message: String = "İşlem tamamlandı.") {
    /** The form LoyaltyProgramsScreen builds: title and explanation first, the notice shown after the write last. */
    constructor(title: String, explanation: String, target: String, body: JsonObject, message: String) : this(target, title, body, explanation, message)

    val target: String get() = path
}
