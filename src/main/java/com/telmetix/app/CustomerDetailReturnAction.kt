/*
 * Binds createReturn to the stored customer id as a no-argument callback.
 */
package com.telmetix.app

internal class CustomerDetailReturnAction(
    private val createReturn: (Long?) -> Unit,
    private val id: Long,
) : Function0<Unit> {
    override fun invoke() {
        createReturn(id)
    }
}
