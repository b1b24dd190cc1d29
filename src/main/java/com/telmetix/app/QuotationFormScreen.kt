/*
 * Builds a sales quotation form that creates, revises or converts a quotation and sends the result
 * to the server. QuotationFormScreen loads a form schema and draft values, keeps editable copies
 * in Compose state, and reprices lines through a debounced effect whenever a line's pricing inputs
 * change. Saving stays blocked until the last priced queries match the current lines. Each result
 * from the server is applied only if the session scope and base URL that started the request are
 * still current. QuoteChoice, QuoteNumber and QuoteHistory are the pickers, numeric inputs and
 * purchase-history rows the screen uses.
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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sDecimal
import com.telmetix.app.data.sId
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.math.BigDecimal

/**
 * Keys are the conversion target ids passed as target; the screen title uses the values.
 */
val quotationTargets=mapOf(1L to "Sipariş",2L to "İrsaliye",3L to "Fatura")
val payments=mapOf(1L to "Nakit",2L to "Kredi kartı",3L to "Açık hesap",4L to "Çek",5L to "Senet")
val quotationCurrencies=listOf("TRY","USD","EUR","GBP")
/**
 * Maps each quotation value key to the field copied from the chosen customer row when a customer
 * is picked.
 */
val quotationCustomerFields=mapOf("customerName" to "name","contactName" to "contactName","contactTitle" to "contactTitle","phone" to "phone","email" to "email","billingAddress" to "address","deliveryAddress" to "deliveryAddress","taxOffice" to "taxOffice","taxNumber" to "taxNumber","paymentTerms" to "paymentTerms")
/**
 * Maps each quotation value key to the field copied from the chosen representative row.
 */
val quotationRepFields=mapOf("representativeName" to "name","representativePhone" to "phone","representativeEmail" to "email","representativeTitle" to "title")
/**
 * Numeric fields edited on each line; an edit to unitPrice also records manualPrice, so the next
 * pricing request carries a manual unit price.
 */
private val quotationLineNumbers=mapOf("quantity" to "Miktar","unitPrice" to "Birim fiyat","vatRate" to "KDV (%)","discountRate" to "İndirim (%)","discountAmount" to "İndirim tutarı")
/**
 * Free-text fields shown in map order, and only when the screen is not converting.
 */
val quotationTextFields=mapOf("contactName" to "İlgili kişi","contactTitle" to "Unvan","phone" to "Telefon","email" to "E-posta","billingAddress" to "Fatura adresi","deliveryAddress" to "Teslimat adresi","taxOffice" to "Vergi dairesi","taxNumber" to "Vergi no","representativeTitle" to "Temsilci unvanı","representativeEmail" to "Temsilci e-postası","representativePhone" to "Temsilci telefonu","paymentTerms" to "Ödeme koşulları","deliveryTerms" to "Teslimat koşulları","warrantyTerms" to "Garanti koşulları","notes" to "Notlar")
@Composable
fun QuotationFormScreen(id:Long?,target:Long?,close:()->Unit,saved:(JsonObject)->Unit) {
    // Scope and origin are captured at composition so current() can tell whether the session or
    // server has changed since a request began.
    val scope=ApiProvider.currentScope; val origin=ApiProvider.baseURL; val coroutineScope=rememberCoroutineScope()
    // For example, id 7 gives "api/v1/business/sales-quotations/7/form", and a null id gives
    // "api/v1/business/sales-quotations/form".
    val path="api/v1/business/sales-quotations"+(if(id==null)""else"/$id")+"/form"
    // Form state is keyed on id, target, scope and origin, so a change to any of them starts again
    // from an empty draft.
    var schema by remember(id,target,scope,origin){mutableStateOf<JsonObject?>(null)}
    var values by remember(id,target,scope,origin){mutableStateOf(JsonObject())}
    var lines by remember(id,target,scope,origin){mutableStateOf(listOf<JsonObject>())}
    var reason by remember(id,target,scope,origin){mutableStateOf("")}
    var error by remember(id,target,scope,origin){mutableStateOf<String?>(null)}; var busy by remember{mutableStateOf(false)}
    // Holds the price queries that were last priced or loaded, and it is compared with the current
    // queries to detect lines still waiting for prices.
    var priced by remember(scope,origin,id){mutableStateOf(listOf<Map<String,String>>())}
    var pricingError by remember(scope,origin,id){mutableStateOf<String?>(null)}; var retry by remember{mutableIntStateOf(0)}
    var confirm by remember{mutableStateOf(false)}
    // Results are applied only while the session and server that started the request are still active.
    fun current()=scope==ApiProvider.currentScope&&origin==ApiProvider.baseURL
    // For example, target 2 produces the label for key 2 followed by " oluştur"; the target check
    // comes before the id check.
    val title=when{target!=null->"${quotationTargets[target]} oluştur";id!=null->"Teklifi revize et";else->"Yeni teklif"}
    // change edits a deep copy and assigns it back, so the state receives a new object and
    // recomposes. addProduct appends a line with quantity 1, vatEntryMode 1 and the product's VAT
    // rate.
    fun change(change:JsonObject.()->Unit){val next=values.deepCopy();next.change();values=next};fun addProduct(product:JsonObject){lines=lines+JsonObject().apply{addProperty("productId",product.sId("id"));listOf("code","name","unit").forEach{addProperty(it,product.sText(it))};addProperty("quantity",1);addProperty("vatRate",product.sDecimal("vat"));addProperty("vatEntryMode",1)}}
    LaunchedEffect(id,target,scope,origin){try{
            // Editing and new quotations load the editor form, while conversion loads the
            // conversion payload for id and target.
            val loaded=if(target==null)ApiProvider.api.quotationEditor(path)else ApiProvider.api.quotationConversion(id!!,target)
            // The editor response nests the draft under "values", and a conversion response is
            // used whole. Only lines with a productId above 0 are kept. priced is seeded from them
            // so loaded lines are not repriced at once.
            if(current()){values=(if(target==null)loaded.getAsJsonObject("values")else loaded).deepCopy();lines=values.sRows("lines").filter{it.sId("productId")>0L};priced=lines.map{priceQuery(values,it)};schema=loaded}
        }catch(e:CancellationException){throw e}catch(e:Exception){if(current())error=e.userMessage("Teklif formu açılamadı.")}}
    // Pricing is pending only outside conversion, only when lines exist and only when their
    // queries differ from the last priced set; while pending, confirm and save are disabled.
    val pricingQueries=lines.map{priceQuery(values,it)}; val pricingDrafted=target==null&&pricingQueries.isNotEmpty()&&pricingQueries!=priced
    // The effect restarts whenever a query changes, and the 300 ms delay acts as a debounce
    // because a restart cancels the wait. When there are no lines, priced is cleared.
    LaunchedEffect(pricingQueries,retry,scope,origin){if(pricingQueries.isEmpty())priced=emptyList();if(!pricingDrafted)return@LaunchedEffect;pricingError=null;delay(300)
        // One exchange rate is fetched for the draft's currency and date, and then each line is
        // priced in turn with that rate added to its query.
        try{val quotedRate=ApiProvider.api.quotationRate(values.sText("currency"),values.sText("date"))
            val loadedLines=pricingQueries.map{ApiProvider.api.quotationLinePrice(it+("exchangeRate" to quotedRate.sText("rate")))}
            // Prices are applied only if the lines still give the same queries. priced is rebuilt
            // after a locked contract price removes manualPrice, so that removal does not start
            // another pricing round.
            if(current()&&pricingQueries==lines.map{priceQuery(values,it)}){lines=lines.zip(loadedLines){line,price->line.deepCopy().apply{addProperty("unitPrice",price.sDecimal("unitPrice"));if(price.sBool("contractPriceLocked"))remove("manualPrice")}};values=values.deepCopy().apply{addProperty("exchangeRate",quotedRate.sDecimal("rate"))};priced=lines.map{priceQuery(values,it)}}
        }catch(e:CancellationException){throw e}catch(e:Exception){if(current())pricingError=e.userMessage("Teklif fiyatları hesaplanamadı.")}
    }
    // save returns without doing anything until the schema is loaded, the session is current, no
    // save is running and no pricing is pending.
    fun save(){val form=schema?:return;if(!current()||busy||pricingDrafted)return;busy=true;error=null;coroutineScope.launch{
        try{
            // Conversion sends only the listed keys that exist in values, together with the form
            // token.
            val result=if(target!=null)ApiProvider.api.convertQuotation(id!!,form.sText("token"),JsonObject().apply{listOf("target","date","version","warehouseId","paymentMethod","cashRegisterId","electronicKind").forEach{key->values.get(key)?.let{add(key,it)}}})
            else ApiProvider.api.saveQuotationEditor(path,form.sText("token"),JsonObject().apply{addProperty("version",form.sId("version"));addProperty("reason",reason);add("values",values.deepCopy().apply{add("lines",JsonArray().apply{lines.forEach{add(it.deepCopy().apply{remove("manualPrice")})}})})})
            // The parent receives the server result only if the session that started the save is
            // still active.
            if(current())saved(result)
        }catch(e:CancellationException){throw e}catch(e:Exception){if(current())error=e.userMessage("Teklif işlemi tamamlanamadı.")}finally{busy=false}
    }}
    // Back navigation is ignored while a save is running, so the request is not left behind a
    // closed screen.
    BackHandler{if(!busy)close()}
    Scaffold(topBar={PremiumTopBar(title,{if(!busy)close()})}){inner->
        LazyColumn(Modifier.fillMaxSize().padding(inner),contentPadding=PaddingValues(16.dp),verticalArrangement=Arrangement.spacedBy(8.dp)){
            val form=schema
            // Until a schema arrives, the list shows a spinner or the load error, and the return
            // skips every other item.
            if(form==null){item{if(error==null)CircularProgressIndicator()else Text(error.orEmpty(),color=MaterialTheme.colorScheme.error)};return@LazyColumn}
            if(target==null){
                // Picking a customer stores its id and copies its fields into the draft; if the id
                // is not in the list, only the id is stored.
                item{val customers=form.sRows("customers");QuoteChoice("Cari",values.sId("customerId"),customers.associate{it.sId("id") to it.sText("name")}){selected->val customer=customers.firstOrNull{it.sId("id")==selected};change{addProperty("customerId",selected);if(customer!=null)quotationCustomerFields.forEach{(key,source)->addProperty(key,customer.sText(source))}}}}
                item{val representatives=form.sRows("representatives");QuoteChoice("Temsilci",values.sId("representativeId"),representatives.associate{it.sId("id") to it.sText("name")}){selected->val representative=representatives.firstOrNull{it.sId("id")==selected};change{addProperty("representativeId",selected);if(representative!=null)quotationRepFields.forEach{(key,source)->addProperty(key,representative.sText(source))}}}}
                // The button for the current currency is disabled, and a currency change alters
                // every price query, which triggers repricing.
                item{Row{quotationCurrencies.forEach{code->TextButton({change{addProperty("currency",code)}},enabled=values.sText("currency")!=code){Text(code)}}}}
                quotationTextFields.forEach{(key,label)->item{OutlinedTextField(values.sText(key),{text->change{addProperty(key,text)}},Modifier.fillMaxWidth(),label={Text(label)})}}
                item{OutlinedTextField(reason,{reason=it},Modifier.fillMaxWidth(),label={Text("Güncelleme gerekçesi")})}
                // The picker always receives 0 as its selection, so it keeps its plain label. Each
                // pick appends a new line, even for a product already on the quotation.
                item{val products=form.sRows("products");QuoteChoice("Ürün ekle",0L,products.associate{it.sId("id") to "${it.sText("code")} · ${it.sText("name")}"}){selected->products.firstOrNull{it.sId("id")==selected}?.let{addProduct(it)}}}
            }else{
                // Conversion shows only the warehouse picker here in place of the customer and
                // text fields.
                item{QuoteChoice("Depo",values.sId("warehouseId"),form.sRows("warehouses").associate{it.sId("id") to it.sText("name")}){selected->change{addProperty("warehouseId",selected)}}}
            }
            item{QuoteChoice("Ödeme",values.sId("paymentMethod"),payments){method->change{addProperty("paymentMethod",method)}}}
            item{OutlinedTextField(values.sText("date"),{text->change{addProperty("date",text)}},Modifier.fillMaxWidth(),label={Text("Belge tarihi")},singleLine=true)}
            // Lines are addressed by list position, so removing a line shifts the index of every
            // line after it.
            lines.forEachIndexed{index,line->item{Column(Modifier.fillMaxWidth()){
                Text("${line.sText("code")} · ${line.sText("name")}")
                // Each edit replaces the line at its index with an edited copy, and the new number
                // also changes that line's price query.
                quotationLineNumbers.forEach{(key,label)->QuoteNumber(line.sText(key),label){number->lines=lines.toMutableList().also{rows->rows[index]=rows[index].deepCopy().apply{addProperty(key,number);if(key=="unitPrice")addProperty("manualPrice",number)}}}}
                QuoteHistory(values.sId("customerId"),line.sId("productId"),scope,origin)
                // Removes the line at this position; the remaining lines produce new queries and
                // are repriced.
                TextButton({lines=lines.filterIndexed{position,_->position!=index}}){Text("Kaldır")}
            }}}
            // Incrementing retry is a key of the pricing effect, so it reruns pricing with the
            // same queries.
            pricingError?.let{message->item{Column{Text(message,color=MaterialTheme.colorScheme.error);TextButton({retry++}){Text("Tekrar dene")}}}}
            // The button only opens the confirmation dialog; save is called from the dialog.
            item{Row(Modifier.fillMaxWidth(),horizontalArrangement=Arrangement.Center){Button({confirm=true},enabled=!busy&&!pricingDrafted){Text(if(busy)"İşleniyor" else "Önizle ve onayla")}}}
            // The retry here calls save directly without asking again, and save's own guards still
            // apply.
            error?.let{message->item{Column{Text(message,color=MaterialTheme.colorScheme.error);TextButton({save()}){Text("Tekrar dene")}}}}
        }}
    if(confirm)AlertDialog(onDismissRequest={confirm=false},confirmButton={TextButton({confirm=false;save()}){Text("Onayla")}},dismissButton={TextButton({confirm=false}){Text("Vazgeç")}},title={Text(title)},text={Text("İşlem sunucuya gönderilecek.")})
}
/**
 * A search field appears only when there are more than 10 choices. It filters labels without
 * regard to case and is cleared each time the menu opens. The label shows the selected choice when
 * its id is present.
 */
@Composable fun QuoteChoice(label:String,selected:Long,choices:Map<Long,String>,onSelect:(Long)->Unit){var expanded by remember{mutableStateOf(false)};var query by remember{mutableStateOf("")};Box{TextButton({query="";expanded=true}){Text(choices[selected]?.let{"$label · $it"}?:label)};DropdownMenu(expanded,{expanded=false},Modifier.heightIn(max=360.dp)){if(choices.size>10)OutlinedTextField(query,{query=it},label={Text("Ara")},singleLine=true);choices.filterValues{it.contains(query,true)}.forEach{(key,value)->DropdownMenuItem({Text(value)},{onSelect(key);expanded=false})}}}}
/**
 * Local text survives partial input: typing "1," normalises to "1.", which parses as 1, and
 * because the parent value "1" compares equal, the text is not reset. Input that does not match
 * digits with an optional single dot is rejected, and empty input sends zero.
 */
@Composable fun QuoteNumber(value:String,label:String,change:(BigDecimal)->Unit){var inputState by remember{mutableStateOf(value)};LaunchedEffect(value){if((inputState.replace(',','.').toBigDecimalOrNull()?:BigDecimal.ZERO).compareTo(value.toBigDecimalOrNull()?:BigDecimal.ZERO)!=0)inputState=value};OutlinedTextField(inputState,{input->val normalized=input.replace(',','.');if(normalized.matches(Regex("[0-9]*(\\.[0-9]*)?"))){inputState=input;change(normalized.toBigDecimalOrNull()?:BigDecimal.ZERO)}},Modifier.fillMaxWidth(),label={Text(label)},singleLine=true)}
/**
 * Builds the string map sent for pricing; blank discount rate and amount become "0", and two lines
 * with equal maps count as equally priced.
 */
private fun priceQuery(draft:JsonObject,line:JsonObject):Map<String,String> =buildMap{
    put("customerId",draft.sId("customerId").toString());put("productId",line.sId("productId").toString());put("documentDate",draft.sText("date"));put("paymentMethod",draft.sText("paymentMethod"));put("currencyCode",draft.sText("currency"))
    put("quantity",line.sText("quantity"));put("vatEntryMode",line.sText("vatEntryMode"));put("manualDiscountRate",line.sText("discountRate").ifBlank{"0"});put("manualDiscountAmount",line.sText("discountAmount").ifBlank{"0"});put("vatRate",line.sText("vatRate"))
    // A line without its own warehouse falls back to the document warehouse.
    line.sText("warehouseId").ifBlank{draft.sText("documentWarehouseId")}.takeIf{it.isNotBlank()}?.let{put("warehouseId",it)}
    // A manual price is sent as manualUnitPrice only when the line has a non-blank one.
    line.sText("manualPrice").takeIf{it.isNotBlank()}?.let{put("manualUnitPrice",it)}
}
/**
 * History is skipped when either id is 0 or less, and the summary resets when any key changes.
 * Rows are joined as date, quantity and unit price, and an empty list gives the not-found message.
 */
@Composable private fun QuoteHistory(customer:Long,product:Long,identity:Any?,origin:String?){var summary by remember(customer,product,identity,origin){mutableStateOf<String?>(null)};LaunchedEffect(customer,product,identity,origin){if(customer<=0||product<=0)return@LaunchedEffect;try{val rows=ApiProvider.api.quotationPurchaseHistory(customer,product);if(identity==ApiProvider.currentScope&&origin==ApiProvider.baseURL)summary=rows.takeIf{it.isNotEmpty()}?.joinToString(" · ",prefix="Son alımlar · "){record->"${record.sText("date")} ${record.sText("quantity")} adet ${record.sText("unitPrice")}"}?:"Alım geçmişi bulunamadı."}catch(e:CancellationException){throw e}catch(e:Exception){if(identity==ApiProvider.currentScope&&origin==ApiProvider.baseURL)summary="Alım geçmişi alınamadı."}};summary?.let{Text(it,style=MaterialTheme.typography.bodySmall)}}
