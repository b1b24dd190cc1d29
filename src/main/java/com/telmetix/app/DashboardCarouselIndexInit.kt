/*
 * Creates a new observable Compose integer state holding 0 each time it is invoked.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

private object DashboardCarouselIndexInit : () -> MutableIntState {
    override fun invoke(): MutableIntState = mutableIntStateOf(0)
}
