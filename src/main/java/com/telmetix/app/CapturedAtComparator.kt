/*
 * Orders history rows by capture time, converting each capturedAtUtc with instant() before
 * comparing.
 */
package com.telmetix.app

import com.telmetix.app.data.BranchLocationHistoryRow
import kotlin.comparisons.compareValues

class CapturedAtComparator<T> : Comparator<T> {
    /**
     * Both arguments are cast, so any element that is not a row throws ClassCastException.
     */
    override fun compare(a: T, b: T): Int =
        compareValues(
            instant((a as BranchLocationHistoryRow).point.capturedAtUtc),
            instant((b as BranchLocationHistoryRow).point.capturedAtUtc),
        )
}
