/*
 * Three usage modes; unknown, null or differently cased names parse as Hybrid.
 */
package com.telmetix.app.data

enum class MobileUsageMode { Online, Hybrid, Offline; companion object { fun parse(value: String?) = entries.firstOrNull { it.name == value } ?: Hybrid } }
