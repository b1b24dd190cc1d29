/*
 * Describes one home entry by its title, caption, icon and Screen.
 */
package com.telmetix.app

import androidx.compose.ui.graphics.vector.ImageVector

internal data class HomeModule(val title: String, val caption: String, val icon: ImageVector, val screen: Screen)
