package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiOutlinedButton
import java.util.UUID

// The pending operation keeps its id, so a retry after a failed save reuses the same operation.
@Composable internal fun CashEntryDialogContent(incoming:Boolean,register:JsonObject,parsed:java.math.BigDecimal?,close:()->Unit,error:MutableState<String?>,amount:MutableState<String>,pending:MutableState<Pair<String,Map<String,Any?>>?>,description:MutableState<String>,saving:MutableState<Boolean>){Column(Modifier.verticalScroll(rememberScrollState()).padding(20.dp),verticalArrangement=Arrangement.spacedBy(10.dp)){Text(if(incoming)"Kasaya Para Girişi" else "Kasadan Para Çıkışı",fontSize=21.sp,fontWeight=FontWeight.Black);Text(register.text("name")+" · "+register.text("currencyCode"),fontWeight=FontWeight.Bold);Text("İşlem bugünün tarihiyle kaydedilir.",color=Muted);error.value?.let{ErrorBanner(it)};OutlinedTextField(amount.value,remember{AmountChange(amount)},Modifier.fillMaxWidth(),enabled=pending.value==null,label={CashEntryAmountLabel(register)},keyboardOptions=KeyboardOptions(keyboardType=KeyboardType.Decimal));OutlinedTextField(description.value,remember{DescriptionChange(description)},Modifier.fillMaxWidth(),enabled=pending.value==null,label={CashEntryDescriptionLabel()},minLines=2);KobiButton({if(pending.value==null){val operationId=UUID.randomUUID().toString();pending.value=operationId to mapOf("operationId" to operationId,"isIncoming" to incoming,"amount" to parsed,"description" to description.value.trim())};saving.value=true;error.value=null},Modifier.fillMaxWidth(),enabled=!saving.value&&parsed!=null&&parsed.signum()>0&&description.value.isNotBlank()){SaveActionLabel(when{saving.value->"Kaydediliyor…";pending.value!=null->"Aynı işlemi tekrar dene";else->"Kaydet"})};KobiOutlinedButton(close,Modifier.fillMaxWidth(),enabled=!saving.value){CashEntryCancelLabel()}}}
