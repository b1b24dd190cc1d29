/*
 * Holds one revision's number, its start and end as text, and its benefit.
 */
package com.telmetix.app.data

data class CampaignRevision(val number: Int, val startsOn: String, val endsOn: String, val benefit: String)
