/*
 * Immutable holder for one Long id, with data-class value equality.
 */
package com.telmetix.app.data

data class CampaignSaveResult(
    val id: Long,
)
