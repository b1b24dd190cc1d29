/*
 * Holds the help navigation arguments; the defaults are platform android, no slug and an empty
 * query.
 */
package com.telmetix.app

data class HelpRoute(
    val platform: String = "android",
    val slug: String? = null,
    val query: String = "",
)
