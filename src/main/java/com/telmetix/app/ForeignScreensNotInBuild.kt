package com.telmetix.app

import androidx.compose.runtime.Composable

/*
 * Other areas' screens that the party and warehouse records open, until their files come into the
 * build (ManagementScreen: admin; ServiceAssetsScreen: service; NativeBusinessPrintScreen and
 * businessPrintRoute: documents). Once main holds them, this file is deleted, and the lines of
 * ManagementRoutesNotInBuild.kt for the screens this branch declares go too.
 */
@Composable fun ManagementScreen(title: String, path: String, close: () -> Unit) = ScreenNotInBuild(Screen.Home, close)
@Composable fun ServiceAssetsScreen(back: () -> Unit, route: ServiceAssetRoute = ServiceAssetRoute()) = ScreenNotInBuild(Screen.ServiceAssets, back)
@Composable internal fun NativeBusinessPrintScreen(route: BusinessPrintRoute, close: () -> Unit) = ScreenNotInBuild(Screen.Home, close)
internal fun businessPrintRoute(path: String, filters: Map<String, String>): BusinessPrintRoute? = null
