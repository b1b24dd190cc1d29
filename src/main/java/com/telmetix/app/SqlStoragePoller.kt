/*
 * Polls SQL storage metrics every five minutes for the selected tenant while the session stays
 * current. A success replaces the metrics object and tenant list and clears the error. A failure
 * sets a message and keeps the previous data.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sRows
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

private class SqlStoragePoller(
    private val scope: MobileSessionScope,
    private val origin: String,
    private val tenant: MutableState<Long?>,
    private val sql: MutableState<JsonObject?>,
    private val tenants: MutableState<List<JsonObject>>,
    private val sqlError: MutableState<String?>
) {
    suspend operator fun invoke() {
        while (isCurrentSession(scope, origin)) {
            try {
                // The tenant is read on each pass, so a new selection takes effect at the next
                // poll, up to 300 seconds later; null is passed on unchanged.
                val selectedTenant = tenant.value
                val value = ApiProvider.api.serverSqlStorage(selectedTenant)
                if (isCurrentSession(scope, origin)) {
                    sql.value = value
                    // The tenant list is rebuilt from the response's tenants rows on every
                    // successful poll.
                    tenants.value = value.sRows("tenants")
                    sqlError.value = null
                }
            } catch (exception: CancellationException) {
                throw exception
            } catch (exception: Exception) {
                if (isCurrentSession(scope, origin)) sqlError.value = exception.userMessage("SQL ölçümleri alınamadı.")
            }
            delay(300_000)
        }
    }
}
