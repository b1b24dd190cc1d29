package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// Single list item that shows the pending customer contacts.
internal class ServiceFieldVisitsPendingContactItem(
    private val permissions: Set<String>
) : @Composable (LazyItemScope) -> Unit {
    /**
     * Ignores the item scope; every invocation renders the same permission set given at
     * construction.
     */
    @Composable
    override fun invoke(scope: LazyItemScope) {
        ServiceCustomerContactPending(permissions)
    }
}
