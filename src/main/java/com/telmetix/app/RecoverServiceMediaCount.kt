/*
 * Recovers a media outbox entry by id within the outbox partition built from the current API base
 * URL and session scope; a null store or scope throws IllegalStateException.
 */
package com.telmetix.app

import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.ServiceMediaOutbox
import com.telmetix.app.data.ServiceWorkOutbox

private class RecoverServiceMediaCount(
    private val mediaStore: ServiceMediaOutbox?,
    private val detailScope: MobileSessionScope?,
    private val id: Long,
) {
    suspend operator fun invoke() = checkNotNull(mediaStore).recover(
        ServiceWorkOutbox.partition(ApiProvider.baseURL, checkNotNull(detailScope)),
        id,
    )
}
