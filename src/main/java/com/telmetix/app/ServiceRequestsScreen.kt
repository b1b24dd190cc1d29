/*
 * Shows a list of service requests and, once one is picked, its details with a form to accept or
 * reject it. All screen state is remembered against the API scope and base URL that are current at
 * composition. Results that arrive after either has changed are dropped by current(). Changing the
 * selection or the refresh counter restarts the LaunchedEffect, which runs load() for either the
 * list or one request's management data. resolve() sends the decision and then reloads the same
 * request, so the form gives way to the read-only outcome.
 */
package com.telmetix.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.ServiceRequestManagement
import com.telmetix.app.data.ServiceRequestResolution
import com.telmetix.app.data.ServiceRequestRow
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * Codes 1 to 4 get their own label; any other value shows the generic unknown-status text.
 */
private fun requestStatus(s:Int)=when(s){1->"Bekliyor";2->"İnceleme gerekli";3->"Kabul edildi";4->"Reddedildi";else->"Bilinmeyen durum"}
/**
 * Only codes 1, 2, 3 and 5 are named; every other code, including 4 and 0, falls through to the
 * last label.
 */
private fun requestKind(s:Int)=when(s){1->"Tamir";2->"Kurulum";3->"Geri alım";5->"Yerinde kurulum";else->"Bakım"}
/**
 * Parses an ISO-8601 timestamp with offset, shifts it to the Europe/Istanbul zone and formats it
 * as day.month.year hour:minute. Any parse or format failure returns the input string unchanged.
 */
private fun requestTime(s:String)=try{OffsetDateTime.parse(s).atZoneSameInstant(ZoneId.of("Europe/Istanbul")).format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm"))}catch(e:Throwable){s}

/**
 * Entry point for the requests feature. A non-null initialRequestId opens straight into that
 * request's detail. back is only invoked from the list level, and permissions is only passed on to
 * the ticket detail screen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable fun ServiceRequestsScreen(
    permissions:Set<String>,
    back:()->Unit,
    initialRequestId:Long?=null,
) {
    // Snapshots of the active scope and server. They serve as remember keys, so switching either
    // discards the rows and selection, and current() compares against them.
    val scope=ApiProvider.currentScope;val origin=ApiProvider.baseURL
    // Also keyed on initialRequestId, so a new incoming id replaces whatever request was selected.
    var selectedRequestId by remember(scope,origin,initialRequestId){mutableStateOf(initialRequestId)}
    var openedTicketId by remember(scope,origin){mutableStateOf<Long?>(null)}
    val filter=rememberRecordListFilter(scope,origin)
    var rows by remember(scope,origin){mutableStateOf(listOf<ServiceRequestRow>())}
    // Per-request state, including the note and messages, is keyed on selectedRequestId, so it
    // resets when another request is opened or the list is shown again.
    var detail by remember(scope,origin,selectedRequestId){mutableStateOf<ServiceRequestManagement?>(null)}
    var selectedCustomer by remember(scope,origin,selectedRequestId){mutableStateOf<Long?>(null)}
    var createCustomer by remember(scope,origin,selectedRequestId){mutableStateOf(false)}
    var customerMenu by remember(scope,origin,selectedRequestId){mutableStateOf(false)}
    var note by remember(scope,origin,selectedRequestId){mutableStateOf("")}
    var error by remember(scope,origin,selectedRequestId){mutableStateOf<String?>(null)}
    var success by remember(scope,origin,selectedRequestId){mutableStateOf<String?>(null)}
    // loading, saving and refresh are not keyed, so they keep their values across scope or
    // selection changes.
    var loading by remember{mutableStateOf(true)}
    var saving by remember{mutableStateOf(false)}
    // Only ever incremented; each change is a new LaunchedEffect key and triggers load() again.
    var refresh by remember{mutableIntStateOf(0)}
    val coroutineScope=rememberCoroutineScope()
    fun current()=ApiProvider.currentScope==scope&&ApiProvider.baseURL==origin
    // Clears error first and always resets loading in finally, even when the result is discarded
    // as stale.
    suspend fun load(){
        loading=true;error=null
        try{
            val id=selectedRequestId
            if(id==null){
                val result=ApiProvider.api.serviceRequests()
                if(current()) rows=result
            }else{
                val result=ApiProvider.api.serviceRequestManagement(id)
                // The request's customer stays preselected only when it is among the offered cards.
                if(current()){detail=result;selectedCustomer=result.request.customerId?.takeIf{customerId->result.customers.any{it.id==customerId}};createCustomer=false}
            }
        }catch(e:CancellationException){throw e}catch(e:Exception){if(current()) error=userMessage(e,"Servis başvurusu yüklenemedi.")}
        finally{loading=false}
    }
    // A change of any key cancels the running load and starts a new one; load rethrows
    // CancellationException so a cancelled load shows no error.
    LaunchedEffect(scope,origin,selectedRequestId,refresh){load()}
    // While a created ticket is open, the ticket screen replaces this one and the rest of the
    // composition is skipped. Its back callback just clears openedTicketId.
    openedTicketId?.let{ticketId->
        ServiceTicketDetailScreen(ticketId,permissions,{openedTicketId=null})
        return
    }
    // Back has two levels: from a request's detail it returns to the list, and only from the list
    // does it leave the screen.
    fun goBack(){if(selectedRequestId==null) back() else selectedRequestId=null}
    // System back is ignored while a resolution is being saved.
    BackHandler{if(!saving)goBack()}
    // Repeats the buttons' enable checks and also requires the scope and server to be unchanged.
    // It sends the selected customer, the trimmed note, the loaded rowVersion and the reject flag.
    // createCustomer is sent only when accepting.
    fun resolve(management: ServiceRequestManagement,reject:Boolean){
        if(saving||loading||!current()||note.isBlank())return
        saving=true;error=null
        coroutineScope.launch{
            try{
                ApiProvider.api.resolveServiceRequest(management.request.id,ServiceRequestResolution(selectedCustomer,note.trim(),management.request.rowVersion,reject,!reject&&createCustomer))
                if(current()){
                    note="";success=if(reject)"Başvuru reddedildi." else "Başvuru kabul edildi ve servis fişi oluşturuldu."
                    // Clearing detail and reloading fetches the request in its new status, so the
                    // form is replaced by the decision note. The success text survives because
                    // load() clears only error.
                    detail=null;load()
                }
            }catch(e:CancellationException){throw e}catch(e:Exception){if(current()) error=userMessage(e,"Başvuru sonuçlandırılamadı.")}
            finally{saving=false}
        }
    }
    Scaffold(topBar={TopAppBar(
        title={Text(selectedRequestId?.let{"Başvuru #$it"}?:"Servis başvuruları")},
        navigationIcon={IconButton(onClick=::goBack,enabled=!saving){Icon(Icons.AutoMirrored.Default.ArrowBack,"Geri dön")}},
        actions={
            IconButton(onClick={refresh++},enabled=!loading&&!saving){Icon(Icons.Default.Refresh,"Yenile")}
        },
    )}){padding->
        LazyColumn(Modifier.fillMaxSize().padding(padding),contentPadding=PaddingValues(16.dp),verticalArrangement=Arrangement.spacedBy(12.dp)){
            // Success and error messages sit above everything else in the list.
            success?.let{message->item{Text(message,color=MaterialTheme.colorScheme.primary)}}
            error?.let{message->item{Text(message,color=MaterialTheme.colorScheme.error)}}
            // The spinner is added above existing content, so rows stay visible during a refresh.
            if(loading) item{Box(Modifier.fillMaxWidth(),contentAlignment=Alignment.Center){CircularProgressIndicator()}}
            // Local copy so the detail branch can smart-cast it to non-null.
            val management=detail
            if(selectedRequestId==null){
                // The search text per row is built from these fields; null fields are left out.
                val filtered=filter.filter(rows){row->listOfNotNull(row.id.toString(),row.customerName,row.phone,row.deviceType,row.brand,row.model,row.complaint,row.contactName,row.serviceTicketId?.toString())}
                // The empty message waits for loading to finish, so it doesn't flash before the
                // first result.
                if(!loading&&filtered.isEmpty()) item{Text("Seçili filtreye uygun servis başvurusu yok.")}
                // Tapping a card sets the selection, which resets per-request state and starts
                // load() for that id.
                items(filtered,key={it.id}){row->Card(onClick={selectedRequestId=row.id},modifier=Modifier.fillMaxWidth()){Column(Modifier.padding(14.dp),verticalArrangement=Arrangement.spacedBy(4.dp)){
                    // If status parses as an integer it is shown as a label, otherwise as raw
                    // text. The trim strips stray spaces and dots from the ends. For example,
                    // status 3, id 42 and type 1 give "Kabul edildi · #42 · Tamir".
                    Text(((row.status.toString().toIntOrNull()?.let(::requestStatus)?:row.status.toString())+" · #${row.id} · ${requestKind(row.requestType)}").trim(' ','·'),style=MaterialTheme.typography.labelMedium,color=MaterialTheme.colorScheme.primary)
                    // Falls back from customer name to applicant name, and to a complaint number
                    // when the applicant name is blank.
                    Text(row.customerName?:row.applicantName.ifBlank{"Şikayet #${row.id}"},style=MaterialTheme.typography.titleMedium)
                    // Missing parts are skipped; if none exist, a hint to open the request is
                    // shown.
                    Text(listOfNotNull(row.phone,row.deviceType,row.brand,row.model,row.serviceTicketId?.let{"Fiş #$it"}).joinToString(" · ").ifBlank{"Ayrıntı için açın"},style=MaterialTheme.typography.bodyMedium,color=MaterialTheme.colorScheme.onSurfaceVariant)
                    Text(requestTime(row.createdAt),style=MaterialTheme.typography.bodySmall,color=MaterialTheme.colorScheme.onSurfaceVariant)
                }}}
            }else if(management!=null){
                // The whole detail view is one lazy item.
                item{
                    Column(
                        Modifier.fillMaxWidth(),
                        verticalArrangement=Arrangement.spacedBy(12.dp),
                    ){
                        // RequestField skips null or blank values, so absent fields leave no empty
                        // labels.
                        RequestField("Başvuru",requestKind(management.request.requestType)+" talebi")
                        RequestField("Durum",requestStatus(management.request.status))
                        RequestField("Müşteri",management.request.customerName)
                        // With both deviceType and brand null, the joined text is empty and the
                        // field is hidden.
                        RequestField("Cihaz",listOfNotNull(management.request.deviceType,management.request.brand).joinToString(" "))
                        RequestField("Model",management.request.model)
                        RequestField("Şikayet",management.request.complaint)
                        RequestField("Yetkili",management.request.contactName)
                        RequestField("Telefon",management.request.phone)
                        // Shown only after acceptance has produced a ticket; tapping opens it in
                        // place of this screen.
                        management.request.serviceTicketId?.let{
                            TextButton(onClick={openedTicketId=it}){Text("Oluşturulan fişi aç")}
                        }
                        // Only pending or review-needed requests can still be resolved.
                        val editable=management.request.status==1||management.request.status==2
                        if(editable){
                            Text("Müşteri kaydı",style=MaterialTheme.typography.titleMedium)
                            // Read-only picker with three kinds of choice. A holding record (no
                            // customer, no creation), a new customer built from the request, or an
                            // existing card. Each choice sets selectedCustomer and createCustomer
                            // together so they never both apply.
                            ExposedDropdownMenuBox(
                                expanded=customerMenu,
                                onExpandedChange={customerMenu=!customerMenu},
                            ){
                                // Shows the chosen card's name; with no card, the text depends on
                                // whether a new record will be created.
                                OutlinedTextField(
                                    value=management.customers.firstOrNull{it.id==selectedCustomer}?.name
                                        ?:if(createCustomer)"Yeni kayıt oluşturulacak" else "Sonra müşteri No seçmek üzere bekletici kayıt",
                                    onValueChange={},readOnly=true,label={Text("Müşteri kartı")},
                                    modifier=Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth(),
                                    enabled=!saving,
                                )
                                ExposedDropdownMenu(expanded=customerMenu,onDismissRequest={customerMenu=false}){
                                    DropdownMenuItem(
                                        text={Text("Sonra müşteri No seçmek üzere bekletici kayıt")},
                                        onClick={selectedCustomer=null;createCustomer=false;customerMenu=false},
                                    )
                                    DropdownMenuItem(
                                        text={Text("Bu başvurudan yeni müşteri kaydı oluştur")},
                                        onClick={selectedCustomer=null;createCustomer=true;customerMenu=false},
                                    )
                                    // Each card is labelled with its name, followed by phone and
                                    // city when present.
                                    management.customers.forEach{customer->
                                        val text=buildList{add(customer.name);customer.phone?.let{add(it)};customer.city?.let{add(it)}}.joinToString(" · ")
                                        DropdownMenuItem(
                                            text={Text(text)},
                                            onClick={selectedCustomer=customer.id;createCustomer=false;customerMenu=false},
                                        )
                                    }
                                }
                            }
                            // Editing the note clears any previous error.
                            OutlinedTextField(
                                note,{note=it;error=null},label={Text("Sonuç açıklaması")},
                                minLines=3,maxLines=5,modifier=Modifier.fillMaxWidth(),enabled=!saving,
                            )
                            Row(Modifier.fillMaxWidth(),horizontalArrangement=Arrangement.spacedBy(8.dp)){
                                // Both buttons are enabled only while idle and with a non-blank
                                // note. resolve() checks these conditions again itself.
                                Button(
                                    onClick={resolve(management,false)},
                                    enabled=!saving&&!loading&&note.isNotBlank(),
                                    modifier=Modifier.weight(1f),
                                ){
                                    // The spinner appears in the accept button during any save,
                                    // whether accepting or rejecting.
                                    if(saving)CircularProgressIndicator(Modifier.size(18.dp),strokeWidth=2.dp)else Text("Kabul et")
                                }
                                OutlinedButton(
                                    onClick={resolve(management,true)},
                                    enabled=!saving&&!loading&&note.isNotBlank(),
                                    modifier=Modifier.weight(1f),
                                ){Text("Reddet")}
                            }
                        }else{
                            // Once resolved, only a non-blank decision note is shown.
                            management.request.decisionNote?.takeIf{it.isNotBlank()}?.let{RequestField("Sonuç",it)}
                        }
                    }
                }
            }
        }
    }
}

/**
 * Renders a label and value pair only when the value is non-null and not blank; otherwise it emits
 * nothing.
 */
@Composable private fun RequestField(label:String,value:String?){if(!value.isNullOrBlank()){Text(label,style=MaterialTheme.typography.labelMedium);Text(value)}}
