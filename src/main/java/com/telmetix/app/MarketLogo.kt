/*
 * Holds a logo's encoded content together with its type string.
 */
package com.telmetix.app

data class MarketLogo(val encoded: String, val type: String)
