/*
 * Binds createInvoice to the stored customer id as a no-argument callback.
 */
package com.telmetix.app

internal class CustomerDetailInvoiceAction(
    private val createInvoice: (Long?) -> Unit,
    private val id: Long,
) : Function0<Unit> {
    override fun invoke() {
        createInvoice(id)
    }
}
