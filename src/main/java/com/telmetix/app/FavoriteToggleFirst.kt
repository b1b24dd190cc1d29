/*
 * Wraps toggleFavorite as a module callback that keeps the preferences and favorite-key state, so
 * callers pass only the module.
 */
package com.telmetix.app

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

internal class FavoriteToggleFirst(
    private val favoritePrefs: SharedPreferences,
    private val favoriteKeys: MutableState<Set<String>>
) : (HomeModule) -> Unit {
    override fun invoke(module: HomeModule) {
        toggleFavorite(favoritePrefs, favoriteKeys, module)
    }
}
