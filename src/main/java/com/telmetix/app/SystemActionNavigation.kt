/*
 * Callback that navigates to the screen of the module it holds.
 */
package com.telmetix.app

internal class SystemActionNavigation(
    private val navigate: (Screen) -> Unit,
    private val module: HomeModule
) : () -> Unit {
    override fun invoke() {
        navigate(module.screen)
    }
}
