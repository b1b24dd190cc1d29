/*
 * A snapshot list of people and their locations, stamped with a UTC time string.
 */
package com.telmetix.app.data

data class BranchLocationRoster(
    val atUtc: String,
    val people: List<BranchLocationPerson>,
)
