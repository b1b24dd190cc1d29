package com.telmetix.app.data

/**
 * Jedna položka nápovědy z katalogu (krátké klíče polí).
 */
data class HelpTopic(
    val p: String,
    val u: String,
    val t: String,
    val s: String,
    val g: String,
    val c: String,
    val k: String,
    val b: String,
)
