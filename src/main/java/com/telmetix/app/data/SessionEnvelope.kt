/*
 * Bundles a session's user, permission strings and optional scope, mode and features.
 */
package com.telmetix.app.data

data class SessionEnvelope(
    val user: SessionUser,
    val permissions: List<String>,
    val scope: MobileSessionScope? = null,
    val mobileUsageMode: String? = null,
    val features: FieldModuleFeatures? = null,
)
