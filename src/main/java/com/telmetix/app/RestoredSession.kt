package com.telmetix.app

/**
 * offline defaults to false, so callers need only supply permissions.
 */
private data class RestoredSession(val permissions: Set<String>, val offline: Boolean = false)
