/*
 * Decides whether service-record edits and field visits are allowed from the state of the current
 * field day, and gives Compose screens the answers. serviceChangesAllowedNow is the single gate:
 * requireServiceChanges throws when it fails, and serviceDayReadOnly returns its inverse. The
 * composables collect FieldDayStore.revision and key their remembered results on it and on the
 * session scope and base URL (serviceDayReadOnly also on the usage mode), so they recompute when
 * the day store, session or mode changes. A store failure gives the restrictive answer.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.FieldDayStore
import com.telmetix.app.data.MobileUsageMode
import com.telmetix.app.data.MobileUsagePolicy

fun serviceChangesAllowedNow(permissions: Set<String>): Boolean {
    if (MobileUsagePolicy.online) return true
    val service = ApiProvider.currentUserType in setOf("ServiceTechnician", "SalesRepresentative", "MarketingRepresentative")
    // Only a service user who can manage the day is restricted: such a user gets false when there
    // is no scope, when visits are unavailable, or when the store throws.
    return !service || !MobileWorkspacePolicy.canManageDay(ApiProvider.currentUserType, permissions) || runCatching {
        val scope = ApiProvider.currentScope ?: return false
        FieldDayStore.serviceChangesAllowed(
            serviceWorkspace  = true,
            online            = true,
            readiness         = FieldDayStore.get().visitsAvailable(ApiProvider.baseURL, scope, permissions),
        )
    }.getOrDefault(false)
}

fun requireServiceChanges(permissions: Set<String> = ApiProvider.currentPermissions) {
    // check throws IllegalStateException with this message whenever edits are blocked.
    check(serviceChangesAllowedNow(permissions)) { "Servis fişleri salt okunur. Değişiklik yapmak için güne başlayın." }
}

@Composable
fun serviceDayReadOnly(permissions: Set<String>): Boolean {
    val revision by FieldDayStore.revision.collectAsState()
    val scope = ApiProvider.currentScope
    val baseUrl = ApiProvider.baseURL
    val userType = ApiProvider.currentUserType
    val mode by MobileUsagePolicy.mode.collectAsState()
    return remember(revision, mode, scope, baseUrl, userType, permissions) { !serviceChangesAllowedNow(permissions) }
}

@Composable
fun fieldVisitsAvailable(permissions: Set<String>): Boolean {
    // Online, visits are always available unless a sales representative manages their own field day.
    val mode by MobileUsagePolicy.mode.collectAsState()
    // For example, an online sales representative who holds Sales.Field.ManageOwn skips this early
    // return and is checked against the store.
    if (mode == MobileUsageMode.Online &&
        (!permissions.contains("Sales.Field.ManageOwn") || ApiProvider.currentUserType != "SalesRepresentative")) return true
    val revision by FieldDayStore.revision.collectAsState()
    val scope = ApiProvider.currentScope
    val baseUrl = ApiProvider.baseURL
    // Gives false when there is no scope or the store throws.
    return remember(revision, scope, baseUrl, permissions) {
        runCatching {
            val activeScope = ApiProvider.currentScope ?: return@runCatching false
            FieldDayStore.get().visitsAvailable(ApiProvider.baseURL, activeScope, permissions)
        }.getOrDefault(false)
    }
}

@Composable
fun fieldVisitAvailabilityHint(permissions: Set<String>): String {
    val revision by FieldDayStore.revision.collectAsState()
    val scope = ApiProvider.currentScope
    val baseUrl = ApiProvider.baseURL
    return remember(revision, scope, baseUrl, permissions) {
        // Any exception gives the general hint below.
        runCatching {
            val activeScope = ApiProvider.currentScope ?: return@runCatching "Saha durumu kontrol ediliyor."
            val store = FieldDayStore.get()
            val activeBaseUrl = ApiProvider.baseURL
            // With no stored status yet, the hint matches the no-scope case.
            store.status(activeBaseUrl, activeScope) ?: return@runCatching "Saha durumu kontrol ediliyor."
            // An endedAtUtc value that is present and not JSON null marks the day as closed, and
            // that hint takes priority over data readiness.
            val closing = store.day(activeBaseUrl, activeScope)?.get("endedAtUtc")?.takeUnless { it.isJsonNull }
            when {
                closing != null -> "Gün kapalı; ziyaret işlemleri pasif."
                !store.dataReady(activeBaseUrl, activeScope, permissions) -> "Önce verileri alın; ardından güne başlayın."
                else -> "Ziyaretleri açmak için güne başlayın."
            }
        }.getOrDefault("Ziyaretleri açmak için veri alın ve güne başlayın.")
    }
}
