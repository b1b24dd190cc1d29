package com.telmetix.design

import androidx.compose.ui.unit.dp

/** Corner radii of the admin screens' fields and cards. */
val ButtonShape = 16.dp
val CardShape = 16.dp
