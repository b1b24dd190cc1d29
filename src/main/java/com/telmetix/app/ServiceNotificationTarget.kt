/*
 * Parses a ticket id from a target of exactly /servis/fisler/ plus digits, returning null
 * otherwise.
 */
package com.telmetix.app

object ServiceNotificationTarget {
    fun ticketId(target: String?): Long? {
        if (target == null || !Regex("/servis/fisler/[1-9][0-9]*").matches(target)) return null
        // An id too large for Long makes toLongOrNull return null.
        val id = target.substringAfterLast('/').toLongOrNull()
        return id?.takeIf { it > 0 }
    }
}
