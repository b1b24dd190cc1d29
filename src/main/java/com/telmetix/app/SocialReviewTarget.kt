/*
 * Turns an approval path into a lowercase canonical UUID and a positive revision, or null when the
 * whole string does not match.
 */
package com.telmetix.app

import java.util.UUID

data class SocialReviewTarget(val id: String, val revision: Long) {
    companion object {
        private val path = Regex("""/yonetim/sosyal-medya/([0-9a-fA-F-]{36})/onay/([1-9][0-9]*)""")

        fun parse(value: String): SocialReviewTarget? {
            val match = path.matchEntire(value) ?: return null
            val id = runCatching { UUID.fromString(match.groupValues[1]).toString() }.getOrNull() ?: return null
            // A digit run too long for a Long gives null instead of throwing.
            val revision = match.groupValues[2].toLongOrNull() ?: return null
            return SocialReviewTarget(id, revision)
        }
    }
}
