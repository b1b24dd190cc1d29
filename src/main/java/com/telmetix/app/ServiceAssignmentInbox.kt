/*
 * Picks the lowest-id positive notice not yet acknowledged; acknowledging an id records it so
 * later next calls skip it.
 */
package com.telmetix.app

class ServiceAssignmentInbox(initial: Set<Long> = emptySet()) {
    private val seen = initial.toMutableSet()

    fun next(rows: List<ServiceAssignmentNotice>): ServiceAssignmentNotice? =
        rows.sortedBy { it.id }.firstOrNull { it.id > 0 && it.id !in seen }

    /**
     * Returns a copy, so callers cannot change seen through it.
     */
    fun acknowledge(id: Long): Set<Long> = seen.apply { add(id) }.toSet()

    val acknowledgedIds: Set<Long> get() = seen.toSet()
}
