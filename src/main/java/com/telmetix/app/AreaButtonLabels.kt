/*
 * Fixed Turkish button texts: as composable Text calls, and as RowScope lambdas for slots that
 * take row content.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Button labels of the admin and commercial screens (CloseButton, RetryItem, TopBarActions, campaigns' top bar).
@Composable
internal fun CloseLabel() = Text("Kapat")

@Composable
internal fun RefreshLabel() = Text("Yenile")

@Composable
internal fun CreateLabel() = Text("Yeni")

@Composable
internal fun EditLabel() = Text("Düzenle")

/**
 * Lambda forms can be passed directly to slot parameters typed as RowScope content, such as button
 * content.
 */
internal val backLabel: @Composable RowScope.() -> Unit = { Text("‹ Geri") }
internal val newLabel: @Composable RowScope.() -> Unit = { Text("Yeni") }
internal val refreshLabel: @Composable RowScope.() -> Unit = { Text("Yenile") }

/**
 * The same text as RefreshLabel, kept as its own function.
 */
@Composable
internal fun PersonnelRefreshLabel() = Text("Yenile")
