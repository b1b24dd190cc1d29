/*
 * Lays out a filter form whose text fields edit draft states, while separate applied states hold
 * the values the search uses. Apply copies the drafts into the applied states, taking the
 * already-parsed dates from the caller, and then bumps a refresh counter. Clear empties both sets
 * and also bumps it. Both buttons are disabled while loadingState is true.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telmetix.design.KobiOutlinedButton
import com.telmetix.design.KobiTextButton
import java.time.LocalDate

/**
 * Dates arrive both as raw text states and as parsedCreatedDate and parsedServiceDate; validDates
 * comes from the caller and is not rechecked here.
 */
@Composable
internal fun LazyItemScope.ServiceFilterItem(
    queryState: MutableState<String>,
    validDates: Boolean,
    assetQueryState: MutableState<String>,
    createdDateState: MutableState<String>,
    serviceDateState: MutableState<String>,
    appliedQueryState: MutableState<String>,
    parsedCreatedDate: LocalDate?,
    parsedServiceDate: LocalDate?,
    appliedAssetQueryState: MutableState<String>,
    appliedCreatedDateState: MutableState<LocalDate?>,
    appliedServiceDateState: MutableState<LocalDate?>,
    refreshState: MutableState<Int>,
    loadingState: MutableState<Boolean>,
) {
    OutlinedTextField(
        value = queryValue(queryState),
        onValueChange = { setQuery(queryState, it) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Fiş, müşteri veya açıklama ara") },
        singleLine = true
    )
    OutlinedTextField(
        value = assetQueryValue(assetQueryState),
        onValueChange = { setAssetQuery(assetQueryState, it) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Cihaz, marka, model veya seri no") },
        singleLine = true
    )
    // The date field shows and stores raw text only; no parsing happens in this function.
    DateField(
        createdDateValue(createdDateState),
        "Oluşturma tarihi",
        { setCreatedDate(createdDateState, it) }
    )
    DateField(serviceDateValue(serviceDateState), "Servis tarihi", { setServiceDate(serviceDateState, it) })
    // Only a hint: typing still works, but Apply stays disabled until validDates is true.
    if (!validDates) {
        Text("Tarihleri YYYY-AA-GG biçiminde girin.", color = Coral)
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The counter is incremented last, after all four applied states are written; for example
        // refresh 3 becomes 4 even if no filter changed, so each press yields a new value.
        KobiOutlinedButton(
            onClick = {
                setAppliedQuery(appliedQueryState, queryValue(queryState))
                setAppliedAssetQuery(appliedAssetQueryState, assetQueryValue(assetQueryState))
                setAppliedCreatedDate(appliedCreatedDateState, parsedCreatedDate)
                setAppliedServiceDate(appliedServiceDateState, parsedServiceDate)
                setRefresh(refreshState, refreshValue(refreshState) + 1)
            },
            enabled = !loadingValue(loadingState) && validDates
        ) {
            Text("Uygula")
        }
        // Clear writes empty text to drafts and applied queries and null to applied dates; unlike
        // Apply it ignores validDates, so malformed date text can still be cleared.
        KobiTextButton(
            onClick = {
                setQuery(queryState, "")
                setAssetQuery(assetQueryState, "")
                setCreatedDate(createdDateState, "")
                setServiceDate(serviceDateState, "")
                setAppliedQuery(appliedQueryState, "")
                setAppliedAssetQuery(appliedAssetQueryState, "")
                setAppliedCreatedDate(appliedCreatedDateState, null)
                setAppliedServiceDate(appliedServiceDateState, null)
                setRefresh(refreshState, refreshValue(refreshState) + 1)
            },
            enabled = !loadingValue(loadingState)
        ) {
            Text("Temizle")
        }
    }
}
