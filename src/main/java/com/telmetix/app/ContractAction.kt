/*
 * Describes an action by path, version and label; approve defaults to null when not given.
 */
package com.telmetix.app

internal data class ContractAction(val path: String, val version: String, val label: String, val approve: Boolean? = null)
