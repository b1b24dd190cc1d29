/*
 * Carries a list of announcement ids for a read request.
 */
package com.telmetix.app.data

data class ReadVisibleAnnouncementsRequest(
    val ids: List<Long>,
)
