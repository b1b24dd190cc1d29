/*
 * Plain stand-in for MapLibre's native map, whose renderer does not load on the JVM: under
 * Robolectric a MapView is an empty frame that never reports a ready map, and MapLibre's start
 * does nothing. The app's own list, pin counts and filters around the map run as they are.
 * Registered in src/test/resources/robolectric.properties.
 */
package com.telmetix.stubs

import android.content.Context
import android.os.Bundle
import org.maplibre.android.MapLibre
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.OnMapReadyCallback
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowViewGroup

@Implements(MapView::class)
class ShadowMapView : ShadowViewGroup() {
    @Implementation fun __constructor__(context: Context) = Unit
    @Implementation fun onCreate(state: Bundle?) = Unit
    @Implementation fun onStart() = Unit
    @Implementation fun onResume() = Unit
    @Implementation fun onPause() = Unit
    @Implementation fun onStop() = Unit
    @Implementation fun onDestroy() = Unit
    @Implementation protected fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) = Unit
    @Implementation fun getMapAsync(callback: OnMapReadyCallback) = Unit
    @Implementation fun addOnDidFailLoadingMapListener(listener: MapView.OnDidFailLoadingMapListener) = Unit
}

@Implements(MapLibre::class)
class ShadowMapLibre {
    companion object {
        @JvmStatic @Implementation fun getInstance(context: Context): MapLibre? = null
    }
}
