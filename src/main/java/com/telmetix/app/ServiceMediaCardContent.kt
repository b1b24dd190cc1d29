/*
 * Shows one pending photo or customer-signature upload as a card with a send button and a discard
 * button. The caller owns the shared MutableState holders. While an upload runs, busy disables
 * both buttons. refresh is bumped after a successful send, and error receives the failure text.
 * Sending runs in the supplied coroutine scope through ServiceMediaOutbox, and failures are
 * recorded back on the store.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.PendingServiceMedia
import com.telmetix.app.data.ServiceMediaOutbox
import com.telmetix.app.data.ServiceWorkOutbox
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ServiceMediaCardContent(
    private val entry: PendingServiceMedia,
    private val permissions: Set<String>,
    private val dayReadOnly: Boolean,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val mediaStore: ServiceMediaOutbox?,
    private val refresh: MutableState<Int>,
    private val error: MutableState<String?>,
    private val discardMedia: MutableState<PendingServiceMedia?>
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override operator fun invoke(columnScope: ColumnScope) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(if (entry.signature) "Bekleyen müşteri imzası" else "Bekleyen fotoğraf", fontWeight = FontWeight.Bold)
                Text(entry.message)
                Text("Fiş sürümü korunur. Fiş değiştiyse imza yeniden alınmalıdır; bekleyen dosya otomatik değiştirilmez.", color = Muted)
                FieldActionButton(
                    {
                        // Set before the coroutine starts so both buttons disable at once. It is
                        // cleared only in the finally block, after success or failure.
                        busy.value = true
                        scope.launch {
                            try {
                                // A null store or a missing current scope throws
                                // IllegalStateException. The catch then shows an error, and no
                                // failure is recorded when the store is null.
                                checkNotNull(mediaStore)
                                ServiceMediaOutbox.send(mediaStore, entry, checkNotNull(ApiProvider.currentScope))
                                // Incrementing the counter changes the state, so anything reading
                                // refresh sees that the pending list changed.
                                refresh.value += 1
                            } catch (exception: Exception) {
                                // Cancellation is rethrown so the coroutine stops normally instead
                                // of being reported as an upload error.
                                if (exception is CancellationException) throw exception
                                error.value = ServiceWorkOutbox.failureMessage(exception)
                                // error.value was assigned on the line above, so the non-null
                                // assertion holds. The last argument passes whether this exception
                                // allows automatic retry.
                                mediaStore?.failure(entry, error.value!!, ServiceWorkOutbox.mayRetryAutomatically(exception))
                            } finally {
                                busy.value = false
                            }
                        }
                    },
                    enabled = !busy.value && "Service.Tickets.ChangeStatus" in permissions,
                    content = { Text("Gönder") }
                )
                // Only hands the entry to discardMedia; nothing is deleted here.
                FieldActionButton({ discardMedia.value = entry }, enabled = !busy.value && !dayReadOnly, content = { Text("Sil") })
            }
    }
}
