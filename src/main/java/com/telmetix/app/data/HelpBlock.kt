package com.telmetix.app.data

/** Jeden blok obsahu článku. */
data class HelpBlock(
    val kind: String,
    val text: String,
    val label: String?,
    val image: String?,
    val lines: List<String>,
    val links: List<HelpLink>,
)
