/*
 * Binds open to five shared state holders and SocialPage.NewSchedule, so it can be passed wherever
 * a no-argument Unit function is expected, such as a click handler.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class SocialNewScheduleAction(
    private val dataState: MutableState<JsonObject?>,
    private val errorState: MutableState<String>,
    private val messageState: MutableState<String>,
    private val pageState: MutableState<SocialPage>,
    private val draftIdState: MutableState<String>
) : Function0<Unit> {
          /**
           * The MutableState holders are passed rather than their values, so open reads and writes
           * their contents at call time.
           */
          override operator fun invoke() =
                    open(
                              dataState,
                              errorState,
                              messageState,
                              pageState,
                              draftIdState,
                              SocialPage.NewSchedule
                    )
}
