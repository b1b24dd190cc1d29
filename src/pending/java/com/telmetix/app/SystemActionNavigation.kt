package com.telmetix.app

private class SystemActionNavigation(
    private val navigate: (Screen) -> Unit,
    private val module: HomeModule
) : () -> Unit {
    /**
     * module.screen is read at click time, not when this object is built.
     */
    override fun invoke() {
        navigate(module.screen)
    }
}
