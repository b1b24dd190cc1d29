/*
 * Identifies a loyalty screen by optional id and page, defaulting to page 1.
 */
package com.telmetix.app

data class LoyaltyRoute(val id: Long? = null, val page: Int = 1)
