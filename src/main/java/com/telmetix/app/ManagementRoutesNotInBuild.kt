package com.telmetix.app

import androidx.compose.runtime.Composable

/*
 * Stand-ins for the screens and route helpers that ManagementScreen names and whose files are still in
 * src/pending/java (or not written yet). Each shows the not-in-build screen, or matches no path. When an
 * area brings its file into the build, its helper deletes that line here; the signatures are the ones
 * the pending files declare.
 */

// Names no file declares yet, in other areas (reports, documents, service):

