/*
 * One history entry: an id, a UTC timestamp string, integer action and location codes, and a note.
 */
package com.telmetix.app.data

data class ServiceAssetHistory(val id: Long, val atUtc: String, val action: Int, val location: Int, val note: String)
