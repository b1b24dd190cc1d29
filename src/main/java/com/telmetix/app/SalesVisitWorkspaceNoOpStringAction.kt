/*
 * Accepts any string and does nothing, for a required (String) -> Unit.
 */
package com.telmetix.app

internal object SalesVisitWorkspaceNoOpStringAction : (String) -> Unit {
    override fun invoke(p1: String) = Unit
}
