/*
 * Groups a country's code, name and example strings into one immutable value.
 */
package com.telmetix.design

/**
 * Being a data class, equality and hashing compare all three strings.
 */
internal data class PhoneCountry(val code: String, val name: String, val example: String)
