/*
 * Holds one cached body with its key and save time in milliseconds.
 */
package com.telmetix.app.data

data class ServiceReadSnapshot(
    val key: String, val savedAt: Long, val json: String
)
