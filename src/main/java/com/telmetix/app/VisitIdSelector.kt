package com.telmetix.app

import com.telmetix.app.data.BranchTicketVisit

// Stable key for visit rows in the lazy list.
internal object VisitIdSelector : (BranchTicketVisit) -> Any {
    /**
     * Ids must be unique within the list, because Compose rejects duplicate lazy keys.
     */
    override fun invoke(visit: BranchTicketVisit): Any = visit.id
}
