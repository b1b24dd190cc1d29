/*
 * Sends the contract input along with the revision the form was loaded at. Only if the session and
 * origin are still current, it opens the saved contract's detail, posts a notice and bumps the
 * refresh counter.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.ContractForm
import com.telmetix.app.data.MobileSessionScope

// Kontrat taslağını kaydeder; ekran hâlâ aynı oturumdaysa kaydedilen kaydı açar ve listeyi yeniler.
internal class SaveContractAction(
    private val input: JsonObject,
    private val model: ContractForm,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val route: MutableState<ContractDestination>,
    private val notice: MutableState<String?>,
    private val refresh: MutableIntState
) : suspend (String) -> Unit {
    override suspend fun invoke(token: String) {
        val response =
            ApiProvider.api.saveSalesContract(token, JsonObject().apply {
                add("input", input)
                // Lets the server compare against the revision the form was built from.
                addProperty("expectedRevision", model.latestRevision)
            })
        if (isCurrent(identity, origin)) {
            route.value = ContractDestination.Detail(response.id)
            notice.value = "Kontrat taslağı kaydedildi."
            // Incrementing gives each save a distinct value for observers.
            refresh.intValue = refresh.intValue + 1
        }
    }
}
