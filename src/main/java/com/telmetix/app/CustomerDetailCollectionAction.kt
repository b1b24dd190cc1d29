/*
 * Turns createCollection into a no-argument callback that always passes the stored id and debt
 * string.
 */
package com.telmetix.app

internal class CustomerDetailCollectionAction(
    private val createCollection: (Long?, String?) -> Unit,
    private val id: Long,
    private val debt: String,
) : Function0<Unit> {
    override fun invoke() {
        createCollection(id, debt)
    }
}
