package com.telmetix.app.data

import com.google.gson.JsonObject

// Stores the synchronized bundle only while the session is still the one the sync started with.
internal fun FieldDayStore.verifyAndSave(
    base: String,
    scope: MobileSessionScope,
    expectedIdentity: String,
    permissions: Set<String>,
    updated: JsonObject
) {
    // Any change to identity, scope, base URL or permissions throws IllegalStateException before
    // saving.
    check(
        identity(base, scope) == expectedIdentity &&
            ApiProvider.currentScope == scope &&
            ApiProvider.baseURL == base &&
            ApiProvider.currentPermissions == permissions
    ) { "Check failed." }
    saveBundle(base, scope, permissions, updated, true)
}
