/*
 * Builds a Compose page for returning goods from one of a customer's earlier sales documents. The
 * user picks a source document, filters its lines, enters a return quantity per line and a note,
 * and confirms in a dialog before saving. Totals and validity are recomputed on each recomposition
 * from the entered quantities. The state holders themselves, not their values, are passed to
 * SalesVisitReturnLines and SalesVisitReturnSave, so those share this page's state.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.SalesVisitPresentation
import com.telmetix.app.data.sDecimal
import com.telmetix.app.data.sId
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText
import com.telmetix.design.KobiButton
import java.math.BigDecimal

@Composable fun SalesVisitReturnPage(
    customer:JsonObject,
    data:JsonObject,
    commands:List<JsonObject>,
    permissions:Set<String>,
    back:()->Unit,
    changed:()->Unit
){
    // Only documents whose customerId equals this customer's are offered; if none match, sourceId
    // starts empty and source below becomes an empty JsonObject.
    val sources=data.sRows("returnSources").filter{it.sId("customerId")==customer.sId("customerId")}
    var sourceId by remember{mutableStateOf(sources.firstOrNull()?.sText("id").orEmpty())}
    val queryState=remember{mutableStateOf("")}
    var query by queryState
    // Keyed on sourceId, so choosing another document starts with an empty quantity map and drops
    // earlier entries.
    val quantitiesState=remember(sourceId){mutableStateOf(mapOf<Long,String>())}
    var quantities by quantitiesState
    val noteState=remember{mutableStateOf("")}
    var note by noteState
    // Error, confirm, note and query are kept as MutableState objects so they can be handed to
    // other composables.
    val errorState=remember{mutableStateOf<String?>(null)}
    var error by errorState
    val confirmState=remember{mutableStateOf(false)}
    var confirm by confirmState
    // Entered return quantity of a line, parsed with the line's decimal precision.
    fun qty(line:JsonObject)=SalesVisitPresentation.number(quantities[line.sId("id")]?:"",line.sId("decimalPrecision").toInt())
    val source=sources.find{it.sText("id")==sourceId}?:JsonObject()
    val lines=source.sRows("lines")
    // A null parse counts as zero here, so only lines with a strictly positive quantity are
    // returned.
    val returnedLines=lines.filter{(qty(it)?:java.math.BigDecimal.ZERO).signum()>0}
    // Line totals are summed in the document currency, multiplied once by exchangeRate, then
    // rounded once; for example, line totals 10 and 5 with rate 2 give 30 before rounding. The !!
    // holds because returnedLines kept only lines with a parsed quantity.
    val total=returnedLines.fold(java.math.BigDecimal.ZERO){sum,line->
        sum+SalesVisitPresentation.total(qty(line)!!,line.sDecimal("unitPrice"),line.sDecimal("vatRate"))
    }.multiply(source.sDecimal("exchangeRate")).let(SalesVisitPresentation::round)
    // A line is invalid when its entry does not parse for its precision or exceeds the returnable
    // amount worked out from the source, data and commands.
    val invalid=lines.any{line->
        qty(line)==null||(qty(line)?:BigDecimal.ZERO)>SalesVisitPresentation.returnable(source,line,data,commands)
    }
    SalesFieldPage("Satış iadesi",back){
        Column(Modifier.padding(16.dp),verticalArrangement=Arrangement.spacedBy(8.dp)){
            Text(customer.sText("customerName"))
            SalesChoice("Satış belgesi",sourceId,sources.map{it.sText("id") to "${it.sText("documentNumber")} · ${sfDate(it.sText("date"))}"},{sourceId=it})
            SalesSearch(query,{query=it},"Ürün kodu veya adı ara")
        }
        LazyColumn(Modifier.weight(1f).padding(horizontal=16.dp),verticalArrangement=Arrangement.spacedBy(8.dp)){
            // SalesVisitReturnLines returns a LazyColumn content block, which is applied to this
            // scope.
            SalesVisitReturnLines(lines,queryState,source,data,commands,quantitiesState)(this)
        }
        Column(Modifier.padding(16.dp),verticalArrangement=Arrangement.spacedBy(8.dp)){
            OutlinedTextField(note,{note=it},label={Text("İade notu")})
            Text("İade toplamı ${sfMoney(total)}")
            if(invalid)Text("Miktar, ondalık hassasiyeti veya kalan iade miktarını kontrol edin.")
            error?.let{Text(it,color=MaterialTheme.colorScheme.error)}
            // Saving is enabled only for 1 to 500 returned lines, no invalid line and a note of at
            // most 1000 characters.
            KobiButton({confirm=true},Modifier.testTag("sales.visit.return.save"),returnedLines.isNotEmpty()&&returnedLines.size<=500&&!invalid&&note.length<=1000){Text("Kaydet")}
        }
    }
    if(confirm)AppAlertDialog(
        onDismissRequest={confirm=false},
        title={Text("${sfMoney(total)} iade kaydedilsin mi?")},
        text={Text("Satış iadesi")},
        confirmButton={AppDecisionButton(true,{
            // Clears any message from an earlier attempt before saving again.
            error=null
            // The return waits in the visit's queue (SalesVisitReturnSave); the page is left once it is stored.
            SalesVisitReturnSave(customer,permissions,back,changed,confirmState,source,total,returnedLines,noteState,quantitiesState,errorState)()
        }){Text("Kaydet")}},
        dismissButton={AppDecisionButton(false,{confirm=false}){Text("Vazgeç")}}
    )
}
