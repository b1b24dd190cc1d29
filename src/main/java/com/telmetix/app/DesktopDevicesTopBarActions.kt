/*
 * Top-bar buttons for the devices screen: the first sets users to true, the second increments
 * revision, and both stay disabled while busy is true.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

@Composable
fun RowScope.DesktopDevicesTopBarActions(users: MutableState<Boolean>, busy: MutableState<Boolean>, revision: MutableIntState, loading: MutableState<Boolean>) {
    TextButton({ users.value = true }, enabled = !busy.value) { Text("Kullanıcı ekle") }
    // Also disabled while loading is true, which the first button does not check.
    TextButton({ revision.intValue++ }, enabled = !busy.value && !loading.value) { Text("Yenile") }
}
