package com.telmetix.app

// Default no-op action.
private object CatalogListScreenAction : Function0<Unit> {
    /**
     * Intentionally empty, so calling it has no side effect.
     */
    override fun invoke() {}
}
