/*
 * Builds a list key for a pending visit by prefixing its operation id with "pending:".
 */
package com.telmetix.app

import com.telmetix.app.data.PendingServiceVisit

private object PendingVisitKey : (PendingServiceVisit) -> String {
    override fun invoke(visit: PendingServiceVisit): String = "pending:${visit.operationId}"
}
