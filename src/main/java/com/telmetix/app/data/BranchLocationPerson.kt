/*
 * A person on a location roster, with a location session that may be null.
 */
package com.telmetix.app.data

data class BranchLocationPerson(
    val personnelId: Long,
    val personnelName: String,
    val location: BranchLocationSession?,
)
