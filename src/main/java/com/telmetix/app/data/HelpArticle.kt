package com.telmetix.app.data

/**
 * Jeden článek nápovědy.
 */
data class HelpArticle(
    val title: String,
    val summary: String,
    val blocks: List<HelpBlock>,
    val related: List<HelpLink>,
)
