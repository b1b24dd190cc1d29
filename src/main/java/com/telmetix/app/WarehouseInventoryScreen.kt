/*
 * Shows one warehouse's details, a stock summary and its stock list, loading the record through
 * ApiProvider. The load runs again whenever the id, server, scope or a refresh counter changes.
 * Local flags switch between the read view, a full-screen edit form, a stock adjustment dialog and
 * a product dialog. The form and the adjustment dialog bump the refresh counter when they report a
 * change, so fresh data is loaded. The edit and adjust buttons appear only when the current
 * permissions allow them.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider

import java.util.concurrent.CancellationException

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WarehouseInventoryScreen(id: Long, back:()->Unit) {
    val baseURL=ApiProvider.baseURL
    val scope=ApiProvider.currentScope
    // When there is no current scope, Unit is passed in its place rather than null.
    val filter=rememberRecordListFilter(id,baseURL,scope?:Unit)
    // These labels are handed to ControlledRecordList as its condition choices.
    val condition=listOf("Stok durumu: Tümü","Kullanılabilir","Hasarlı","Karantina","Transit")
    val permissions=ApiProvider.currentPermissions
    // This state and the next four are keyed on id, server and scope, so changing any of them
    // resets them to their initial values and drops data from the previous record.
    var data by remember(id,baseURL,scope){mutableStateOf<JsonObject?>(null)}
    var error by remember(id,baseURL,scope){mutableStateOf<String?>(null)}
    var editing by remember(id,baseURL,scope){mutableStateOf(false)}
    var adjusting by remember(id,baseURL,scope){mutableStateOf(false)}
    var linkedID by remember(id,baseURL,scope){mutableStateOf<Long?>(null)}
    // The refresh counter is not keyed, so it survives key changes. Raising it, for example from 0
    // to 1, restarts the effect even when the id is unchanged.
    var refresh by remember{mutableIntStateOf(0)}
    LaunchedEffect(id,baseURL,scope,refresh){
        // The error is cleared before each load, but data is kept, so the old record stays visible
        // while it reloads. CancellationException is rethrown so that a restarted or abandoned
        // effect ends without showing an error.
        error=null
        // Keep the response only if the server and scope are still the ones it was requested for
        try{val value=ApiProvider.api.warehouseInventory(id); if(baseURL==ApiProvider.baseURL&&scope==ApiProvider.currentScope)data=value}
        catch(error:CancellationException){throw error}catch(exception:Exception){error=userMessage(exception,"Depo bilgileri yüklenemedi.")}
    }
    // The edit form replaces the whole screen through an early return. Cancel only closes it,
    // while save also triggers a reload.
    if(editing){
        WarehouseFormScreen(id,permissions,{editing=false},{editing=false;refresh++})
        return
    }
    // The adjustment dialog is drawn on top of the screen, and a reported change closes it and
    // reloads.
    if(adjusting)StockAdjustmentDialog(onDismiss={adjusting=false},warehouseID=id,onChanged={adjusting=false;refresh++})
    // linkedID is set when a product is tapped in the stock list. Closing the product screen or
    // dialog clears it.
    linkedID?.let{AppDialog(onDismissRequest={linkedID=null},DialogProperties(usePlatformDefaultWidth=false)){ManagementScreen("Ürün","/urunler/$it",{linkedID=null})}}
    // Both values are null until a response arrives, which skips the whole warehouse section
    // below.
    val warehouse=data?.getAsJsonObject("warehouse")
    val inventory=data?.getAsJsonObject("inventory")
    Scaffold(topBar={TopAppBar(title={Column{Text(warehouse?.name("Depo")?:"Depo",maxLines=1,overflow=TextOverflow.Ellipsis);Text(warehouse?.string("code").orEmpty(),style=MaterialTheme.typography.bodyMedium,maxLines=1,overflow=TextOverflow.Ellipsis)}},navigationIcon={BackNavigationIcon(back)},actions={IconButton(onClick={refresh++}){Icon(Icons.Filled.Refresh,null)}})})
        { inset->
        LazyColumn(Modifier.fillMaxSize().padding(inset),contentPadding=PaddingValues(16.dp),verticalArrangement=Arrangement.spacedBy(10.dp)){item{StatusARGB(error,null,"Depo")}
            // The spinner shows only on the first load without an error, because later refreshes
            // keep data non-null.
            if(data==null&&error==null)item{CenteredProgressCard()}
            warehouse?.let{source->
                item{InfoCard("Depo",listOf("Ad" to source.name(),"Kod" to source.string("code").orDash(),"Tür" to source.string("warehouse_type"),"Durum" to source.string("status").orDash(),"Telefon" to source.string("phone").orDash(),"E-posta" to source.string("email").orDash(),"Adres" to source.string("address").orDash()))}
                if(permissions.warehousesUpdate)item{Button(onClick={editing=true},Modifier.fillMaxWidth()){Icon(Icons.Filled.Edit,null);Text(" Deponun bilgilerini güncelle")}}
                if(permissions.productStock)item{OutlinedButton(onClick={adjusting=true},Modifier.fillMaxWidth()){Icon(Icons.Filled.Inventory2,null);Text(" Bu depoda stok düzelt")}}
                // This summary is drawn even if the response has no inventory object, and each
                // value then passes through orDash.
                item{InfoCard("Stok özeti",listOf("Kalemler" to inventory?.int("row_count").orDash(),"Toplam miktar" to inventory?.quantity("total_quantity").orDash(),"Kullanılabilir" to inventory?.quantity("available_quantity").orDash(),"Tahsisli" to inventory?.quantity("reserved_quantity").orDash(),"Düşük stok" to inventory?.int("low_stock_count").orDash(),"Sipariş noktası" to inventory?.int("reorder_count").orDash()))}
            }
            // The stock list does not depend on the loaded data, so it shows even before loading
            // finishes or after it fails. The spacer leaves 80 dp of room at the end.
            item{ControlledRecordList(title="Miktar > 0",path="/depolar/$id/stok",filter=filter,condition=condition,permissions=permissions,onOpenProduct={linkedID=it});Spacer(Modifier.height(80.dp))}
        }
    }
}
