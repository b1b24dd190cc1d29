/*
 * Checks a title against three fixed assignment titles; matching is exact and case-sensitive.
 */
@file:JvmName("ServiceNotificationTargetKt")

package com.telmetix.app

fun isServiceAssignmentTitle(title: String): Boolean =
    title in setOf(
        "Yeni servis ataması",
        "Servis ataması güncellendi",
        "Yeni / güncellenen ziyaret ataması",
    )
