/*
 * Defines one compile-time relative endpoint path, written without a leading slash.
 */
package com.telmetix.app.data

const val loyaltyPath = "api/v1/commercial/loyalty-programs"
