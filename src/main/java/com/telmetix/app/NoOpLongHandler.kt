package com.telmetix.app

// Default callback of write: ignores the value it gets.
internal object NoOpLongHandler : (Long) -> Unit {
    /**
     * It keeps no state, so one shared instance serves every caller.
     */
    override fun invoke(value: Long) = Unit
}
