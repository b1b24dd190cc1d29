package com.telmetix.app.data

/** Odkaz s popiskem a cestou. */
data class HelpLink(
    val label: String,
    val path: String,
)
