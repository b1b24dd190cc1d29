/*
 * Parses media paths for sales offer attachments and service slip photos.
 */
package com.telmetix.app

data class ManagementMedia(val id: Long, val fileId: Long, val photo: Boolean) {
    companion object {
        private val pathPattern = Regex("^/(satis-teklifleri|servis/fisler)/([1-9][0-9]*)/(ek|fotograflar)/([1-9][0-9]*)$")

        fun match(path: String): ManagementMedia? {
            val matched = pathPattern
                .matchEntire(path) ?: return null
            // For "/servis/fisler/12/fotograflar/3" this gives id 12, file 3, photo true.
            val (kind, rawId, branch, rawFile) = matched.groupValues.drop(1)
            val photo = kind == "servis/fisler"
            // Photos belong only to service slips, attachments only to sales offers
            if (photo != (branch == "fotograflar")) return null
            // An id too large for Long yields null instead of throwing.
            return ManagementMedia(rawId.toLongOrNull() ?: return null, rawFile.toLongOrNull() ?: return null, photo)
        }
    }
}
