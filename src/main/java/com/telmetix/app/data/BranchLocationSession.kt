/*
 * Holds a session's most recent location point, which may be null.
 */
package com.telmetix.app.data

data class BranchLocationSession(
    val lastPoint: BranchLocationPoint?,
)
