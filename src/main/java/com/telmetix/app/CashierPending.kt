package com.telmetix.app

import com.google.gson.Gson
import com.telmetix.app.data.CashierBasket

/**
 * queuedOffline decides whether CashierPendingStore.save may append this sale behind others
 * already in the queue.
 */
data class CashierPending(val key: String, val basket: CashierBasket, val queuedOffline: Boolean = false, val reserved: Boolean = false) {
  companion object {
    /** Accepts either a JSON array of pending sales or a single pending sale object. */
    fun decodeQueue(raw: String, gson: Gson): List<CashierPending> =
      if (raw.startsWith("["))
        gson.fromJson(raw, Array<CashierPending>::class.java).toList()
      else listOf(gson.fromJson(raw, CashierPending::class.java))
  }
}
