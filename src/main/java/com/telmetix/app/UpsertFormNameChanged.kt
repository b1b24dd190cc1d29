package com.telmetix.app

/**
 * Single shared instance that accepts any text and discards it.
 */
private object UpsertFormNameChanged : (String) -> Unit {
    override fun invoke(value: String) {
        // Input is ignored.
    }
}
