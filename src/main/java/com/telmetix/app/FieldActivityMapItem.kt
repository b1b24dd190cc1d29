/*
 * Builds a filterable activity map as one lazy list item. A person picker and one filter chip per
 * layer write into two state holders passed in by the caller. Each recomposition reads those
 * holders back to filter the model's pins and tracks. The filtered pins and tracks then go to
 * ActivityNativeMap together with a person-name lookup.
 */
package com.telmetix.app

import androidx.compose.runtime.remember
import androidx.compose.runtime.Composable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.FieldActivityMapData

internal class FieldActivityMapItem(
    private val model: FieldActivityMapData,
    private val mapPerson: MutableState<String>,
    private val layers: MutableState<Set<String>>,
) {
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The callback is remembered and only rebuilt when the state holder changes
        val onPersonChange = remember(mapPerson) { { it: String -> mapPerson.value = it } }
        activityPersonField(
            model.people,
            mapPerson.value,
            onPersonChange as (String) -> Unit)
        Text(
            "Çizgiler peş peşe alınan konum ölçümlerini birleştirir."
        )
        // Each ActivityLayers pair is read as value then label: the value is what goes into the
        // selected set, and the label is only displayed.
        for (pair in ActivityLayers) {
            val value = pair.first
            val label = pair.second
            val selected = layers.value.contains(value)
            // Each chip's handler is remembered separately and rebuilt when the layers holder or
            // that chip's value changes.
            // Toggles the layer in the selected set
            val onLayerClick = remember(layers, value) {
                {
                    // Reads layers.value at click time rather than the captured selected flag, so
                    // the toggle acts on the current set; e.g. with {"a","b"}, clicking "b" leaves
                    // {"a"}, and clicking "c" gives {"a","b","c"}.
                    layers.value = if (layers.value.contains(value)) layers.value - value else layers.value + value
                }
            }
            FilterChip(
                selected = selected,
                onClick = onLayerClick as () -> Unit,
                label = {
                    Text(
                        label,
                        style = MaterialTheme.typography.labelMedium
                    )
                }
            )
        }
        // A pin is kept only if the person picker is empty or equals the pin's personnelId as
        // text, and the layer that layer() returns for its kind is selected; e.g. picker "7" keeps
        // only pins of personnel 7 on selected layers.
        val filteredPins = model.pins.filter { pin ->
            val selectedPinPerson = mapPerson.value
            val personMatches = selectedPinPerson.isEmpty() || pin.personnelId.toString() == selectedPinPerson
            personMatches && layers.value.contains(layer(pin.kind))
        }
        // Tracks depend on the "tracking" layer alone: when it is off, none are passed, and
        // otherwise they get the same person test as pins.
        val filteredTracks = if (layers.value.contains("tracking")) {
            model.tracks.filter { track ->
                val selectedTrackPerson = mapPerson.value
                selectedTrackPerson.isEmpty() || track.personnelId.toString() == selectedTrackPerson
            }
        } else {
            emptyList()
        }
        // If two people share an id, associate keeps the name of the later one.
        val personNames = model.people.associate { person -> person.id to person.name }
        ActivityNativeMap(filteredPins, filteredTracks, personNames, null)
    }
}
