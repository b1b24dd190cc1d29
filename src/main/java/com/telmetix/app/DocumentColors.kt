package com.telmetix.app

import androidx.compose.ui.graphics.Color

/** Green of a document's advance (post/approve) button. */
val Success = Color(0xFF15803D)

/** Red-orange of cancel actions and date warnings. */
val Coral = Color(0xFFE0533D)
