/*
 * Keeps a cashier's offline state in encrypted shared preferences, with every key prefixed by the
 * partition so that several partitions can share one file. The pending-sale queue is stored as
 * JSON under the bare partition key, and all other state uses "partition|name" keys. Every write
 * commits synchronously, and check throws IllegalStateException when commit returns false. The
 * methods that change the queue lock on the class object, so the read-then-write of every instance
 * runs one at a time.
 */
package com.telmetix.app

import android.content.Context
import android.content.SharedPreferences

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import com.google.gson.Gson
import com.telmetix.app.data.CashierClosingCommand
import com.telmetix.app.data.CashierOfflineData
import com.telmetix.app.data.CashierPriceCache
import com.telmetix.app.data.CashierPriceProfile

internal class CashierPendingStore(context: Context, private val partition: String) {
  private val gson = Gson()
  /**
   * Key names use deterministic AES256-SIV so lookups by name still work, and values use
   * AES256-GCM under a keystore-backed master key.
   */
  private val prefs: SharedPreferences = EncryptedSharedPreferences.create(
    context,
    "secure_cashier_pending_v1",
    MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
  )
  fun readPackage(): CashierOfflineData? =
    prefs.getString("$partition|data", null)?.let { gson.fromJson(it, CashierOfflineData::class.java) }
  fun writePackage(data: CashierOfflineData) =
    check(prefs.edit().putString("$partition|data", gson.toJson(data)).commit()) { "Kasiyer veri paketi kaydedilemedi." }
  /**
   * Three profile fields form the key: customer 5, warehouse 2 and payment 1 give
   * "partition|price|5|2|1", so changing any one of them misses the cache.
   */
  private fun priceKey(profile: CashierPriceProfile): String =
    "$partition|price|${profile.customerId}|${profile.warehouseId}|${profile.paymentMethod}"
  fun prices(profile: CashierPriceProfile): CashierPriceCache? =
    prefs.getString(priceKey(profile), null)?.let { gson.fromJson(it, CashierPriceCache::class.java) }
  fun savePrices(profile: CashierPriceProfile, prices: CashierPriceCache) =
    check(prefs.edit().putString(priceKey(profile), gson.toJson(prices)).commit()) { "Fiyatlar kaydedilemedi." }
  /**
   * True only when the stored string exactly equals the given date, and false when no marker was
   * saved.
   */
  fun dayStarted(date: String): Boolean = prefs.getString("$partition|started-day", null) == date
  fun dataReceived(date: String): Boolean = prefs.getString("$partition|received-day", null) == date
  fun closingDraft(): CashierClosingCommand? =
    prefs.getString("$partition|closing-draft", null)
      ?.let { gson.fromJson(it, CashierClosingCommand::class.java) }
  fun markDataReceived(date: String) =
    check(prefs.edit().putString("$partition|received-day", date).commit())
  fun startDay(date: String) = check(prefs.edit().putString("$partition|started-day", date).commit())
  fun saveClosingDraft(draft: CashierClosingCommand) =
    check(prefs.edit().putString("$partition|closing-draft", gson.toJson(draft)).commit())
  /**
   * Clears the closing draft and both day markers and records the blocked work date, all in one
   * editor commit.
   */
  fun finishSending(date: String) = check(prefs.edit()
    .remove("$partition|closing-draft").remove("$partition|started-day")
    .remove("$partition|received-day").putString("$partition|blocked-work-date", date).commit())
  fun blockedWorkDate(): String? = prefs.getString("$partition|blocked-work-date", null)
  /** Passing null clears the blocked work date. */
  fun blockWorkDate(date: String?) =
    check(prefs.edit().apply {
      if (date == null) remove("$partition|blocked-work-date") else putString("$partition|blocked-work-date", date)
    }.commit()) { "Kasiyer çalışma günü cihazda güncellenemedi." }
  /**
   * Gives an empty string until writeQueue has stored the key of a posted sale.
   */
  fun stockEpoch(): String = prefs.getString("$partition|stock-epoch", "")!!
  fun loadParked(): CashierParkedBasket? =
    prefs.getString("$partition|parked", null)
      ?.let { gson.fromJson(it, CashierParkedBasket::class.java) }
  /** Only one basket may be parked at a time; parking another one fails. */
  fun saveParked(basket: CashierParkedBasket) {
    // The && stops before writing when a basket is already parked, so clearParked must run before
    // a second basket can be parked.
    check(!prefs.contains("$partition|parked") &&
      prefs.edit().putString("$partition|parked", gson.toJson(basket)).commit()) {
      "Sepet bekletilemedi."
    }
  }
  fun clearParked() =
    check(prefs.edit().remove("$partition|parked").commit()) {
      "Bekleyen sepet açılamadı."
    }
  fun commercialHold(): CashierPending? =
    prefs.getString("$partition|commercial", null)
      ?.let { gson.fromJson(it, CashierPending::class.java) }
  fun saveCommercialHold(hold: CashierPending?) {
    check(prefs.edit().apply {
      if (hold == null) remove("$partition|commercial") else putString("$partition|commercial", gson.toJson(hold))
    }.commit()) { "Ayırma cihazda güncellenemedi." }
  }
  /** Moves the held sale into the queue and drops the hold in one commit. */
  fun activateCommercialHold(hold: CashierPending): List<CashierPending> =
    synchronized(CashierPendingStore::class.java) {
      // Reading inside the lock means a concurrent save or remove cannot slip in between this read
      // and the write. Unlike save, this append skips the queuedOffline check.
      val queue = load() + hold
      check(prefs.edit().putString(partition, gson.toJson(queue)).remove("$partition|commercial").commit()) {
        "Ayrılan satış kuyruğa eklenemedi."
      }
      queue
    }
  fun load(): List<CashierPending> {
    // No stored entry means an empty queue, because writeQueue removes the key rather than storing
    // [].
    val raw = prefs.getString(partition, null) ?: return emptyList()
    return CashierPending.decodeQueue(raw, gson)
  }
  fun save(pending: CashierPending): List<CashierPending> =
    synchronized(CashierPendingStore::class.java) {
      val queue = load()
      // A sale that is not queuedOffline is accepted only when the queue is empty. For example, a
      // queue of one plus an online sale throws, while an offline sale makes a queue of two.
      check(pending.queuedOffline || queue.isEmpty()) { "Önce bekleyen satışı gönderin." }
      val next = queue + pending
      writeQueue(next)
      next
    }
  /** Removal is keyed by the pending command's key. */
  fun remove(key: String, posted: Boolean = false): List<CashierPending> =
    synchronized(CashierPendingStore::class.java) {
      // Drops every entry with this key, so duplicates go together, and an unknown key rewrites
      // the same queue. When posted is true, the key also becomes the stock epoch.
      load().filterNot { it.key == key }.also { next ->
        writeQueue(next, if (posted) key else null)
      }
    }
  private fun writeQueue(queue: List<CashierPending>, posted: String? = null) {
    check(prefs.edit().apply {
      // The key of a posted sale becomes the stock epoch.
      posted?.let { putString("$partition|stock-epoch", it) }
      // Removing the key for an empty queue lets load return emptyList without decoding anything.
      if (queue.isEmpty()) remove(partition) else putString(partition, gson.toJson(queue))
    }.commit()) { "Satış kuyruğu cihazda güncellenemedi." }
  }
}
