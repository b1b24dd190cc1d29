/*
 * Creates a new observable String Compose state set to "Month" each time it is invoked.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object DashboardCarouselPeriodInit : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("Month")
}
