/*
 * Builds a fresh admin route from a fixed area and a received id, then stores it in the shared
 * route state.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class RouteForId(
    private val area: AdminArea,
    private val route: MutableState<AdminRoute>,
) : (Long) -> Unit {

    override fun invoke(id: Long) {
        route.value = AdminRoute(
            area,
            id,
        )
    }
}
