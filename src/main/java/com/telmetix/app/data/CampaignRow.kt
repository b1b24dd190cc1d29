/*
 * Holds one campaign list row; kind defaults to "Campaign", while subtitle and lifecycle default
 * to empty.
 */
package com.telmetix.app.data

data class CampaignRow(val id: Long, val code: String, val name: String, val isActive: Boolean,
    val kind: String = "Campaign", val subtitle: String = "", val lifecycle: String = "")
