/*
 * Supplies each campaign row's id as its key in lazy lists.
 */
package com.telmetix.app

import com.telmetix.app.data.CampaignRow

internal object CampaignIdKey : (CampaignRow) -> Any {
    override fun invoke(it: CampaignRow): Any = it.id
}
