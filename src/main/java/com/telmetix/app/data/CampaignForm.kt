/*
 * Holds one campaign's editable state, sections and revision history; code, name and linkedId are
 * optional.
 */
package com.telmetix.app.data

data class CampaignForm(val id: Long, val title: String, val revision: Int, val active: Boolean,
    val sections: List<CommercialSection>, val history: List<CampaignRevision>,
    val code: String = "", val name: String = "", val linkedId: Long? = null)
