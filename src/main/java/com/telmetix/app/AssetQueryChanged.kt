/*
 * Writes edited asset query text into shared state, keeping at most 150 characters.
 */
package com.telmetix.app

private class AssetQueryChanged(
    private val assetQuery: androidx.compose.runtime.MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        assetQuery.value = it.take(150)
    }
}
