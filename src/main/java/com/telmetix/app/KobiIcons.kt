/*
 * Names three Material outlined icons for the app and wraps Material's Icon so callers pass one of
 * them with a description.
 */
package com.telmetix.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.CloudDone
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

/** The app's named icons, drawn with Material's outlined set. */
object KobiIcons {
    val Logout: ImageVector = Icons.AutoMirrored.Outlined.Logout
    val CloudDone: ImageVector = Icons.Outlined.CloudDone
    val Close: ImageVector = Icons.Outlined.Close
}

/**
 * Forwards straight to Material's Icon; a null contentDescription leaves the icon without an
 * accessibility label.
 */
@Composable
fun KobiIcon(icon: ImageVector, contentDescription: String?, modifier: Modifier = Modifier) =
    Icon(icon, contentDescription, modifier)
