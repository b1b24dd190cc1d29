/*
 * Runs the store's synchronize for the base, scope and permissions, then calls
 * MobileUsagePolicy.acceptedChanges. That call is reached only if synchronize returns without
 * throwing.
 */
package com.telmetix.app

import com.telmetix.app.data.FieldDayStore
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.MobileUsagePolicy

suspend fun synchronizeFieldDay(
    store: FieldDayStore,
    base: String,
    scope: MobileSessionScope,
    permissions: Set<String>
) {
    store.synchronize(base, scope, permissions)
    MobileUsagePolicy.acceptedChanges()
}
