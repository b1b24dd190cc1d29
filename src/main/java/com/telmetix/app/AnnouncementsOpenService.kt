/*
 * Wraps the service-opening callback as a no-argument action object.
 */
package com.telmetix.app

internal class AnnouncementsOpenService(
    private val openService: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        openService()
    }
}
