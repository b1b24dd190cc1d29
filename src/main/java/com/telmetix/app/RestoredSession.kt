/*
 * Pairs a set of permission strings with an offline flag that defaults to false.
 */
package com.telmetix.app

internal data class RestoredSession(val permissions: Set<String>, val offline: Boolean = false)
