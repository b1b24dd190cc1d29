package com.telmetix.app.data

/** Katalog nápovědy. */
data class HelpCatalog(
    /** Verze katalogu. */
    val version: String,
    /** Plochý seznam všech položek katalogu. */
    val docs: List<HelpTopic>,
)
