/*
 * Shows a server-provided finance SMS form as editable text fields, saves the edits, and can
 * switch to the desktop SMS integration screen. load fetches the form and copies each field's
 * value into the values map, which the text fields edit. Every load and save goes through run, so
 * one action runs at a time and the busy flag disables input while it runs. A save sends the
 * edited values, shows a result message and then reloads the form.
 */
package com.telmetix.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.FinanceSmsForm
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

@OptIn(ExperimentalMaterial3Api::class)
@Composable fun FinanceSmsScreen(back:()->Unit){
    val scope=ApiProvider.currentScope; val origin=ApiProvider.baseURL; val coroutineScope=rememberCoroutineScope()
    // Stays null until the first load succeeds, so the fields and save button are not shown before
    // then.
    var form by remember(scope,origin){mutableStateOf<FinanceSmsForm?>(null)}
    // These states are keyed by scope and origin, so a session or server switch drops the old
    // form, and an action still running from the old session does not block the new one.
    var values by remember(scope,origin){mutableStateOf<Map<String,String>>(emptyMap())}
    var integration by remember(scope,origin){mutableStateOf(false)}
    var busy by remember(scope,origin){mutableStateOf(false)}
    var error by remember(scope,origin){mutableStateOf<String?>(null)}
    // run clears error but not message, so a save result stays on screen until the next successful
    // save replaces it.
    var message by remember(scope,origin){mutableStateOf<String?>(null)}
    // Runs one action at a time, only while the session that opened the screen is still active.
    fun run(action:suspend()->Unit){if(busy||!isCurrent(scope,origin))return;busy=true;error=null;coroutineScope.launch{try{action()}catch(cancellation:CancellationException){throw cancellation}catch(exception:Exception){if(isCurrent(scope,origin))error=userMessage(exception,"Finans SMS ayarları işlemi tamamlanamadı.")}finally{busy=false}}}
    // The isCurrent check after the await drops a response that arrives after a session switch. If
    // two fields share a key, associate keeps the last one, so fields (a,"1"), (a,"2") give {a=2}.
    suspend fun load(){val next=ApiProvider.api.financeSmsForm();if(isCurrent(scope,origin)){form=next;values=next.fields.associate{it.key to it.value}}}
    // Reloads whenever scope or origin changes. busy starts fresh for each session, so this load
    // is not blocked by an action from the previous session.
    LaunchedEffect(scope,origin){run(::load)}
    // The remember calls and the LaunchedEffect above still run while the integration screen
    // shows, so coming back keeps the edits and does not reload.
    if(integration){SmsIntegrationScreen{integration=false};return}
    // Back presses are ignored while an action runs.
    BackHandler{if(!busy)back()}
    // A field gets a text box only when values has its key. Editing replaces that one entry. Save
    // and reload run inside a single run call, so busy stays true until both finish. If the save
    // throws, message is not updated and load is skipped.
    Scaffold(topBar={TopAppBar(title={ ScreenTitle("Finans") },navigationIcon={ ReturnIcon(back,busy) })}){padding->LazyColumn(Modifier.padding(padding).fillMaxSize(),contentPadding=PaddingValues(16.dp),verticalArrangement=Arrangement.spacedBy(12.dp)){item{SecondaryButton("Masaüstü SMS Entegrasyonu",Icons.Filled.Payments,enabled=!busy){integration=true}};item{Text("Masaüstü bağlantısı gerekir.",style=MaterialTheme.typography.bodySmall,color=MaterialTheme.colorScheme.onSurfaceVariant)};if(busy)item{Row(verticalAlignment=Alignment.CenterVertically){CircularProgressIndicator(strokeWidth=2.dp);Spacer(Modifier.width(8.dp));Text("İşlem sürüyor")}};error?.let{item{ErrorText(it)(this)}};message?.let{item{Text(it,color=MaterialTheme.colorScheme.primary)}};form?.let{fs->items(fs.fields,key={it.key}){field->values[field.key]?.let{value->OutlinedTextField(value=value,onValueChange={raw->values=values+(field.key to raw)},label={Text(field.key)},enabled=!busy,modifier=Modifier.fillMaxWidth())}};item{PrimaryButton("Finans SMS ayarlarını kaydet",Icons.Filled.Save,enabled=!busy){run{message=FineSmsKeys.commercialSettingsMessage(ApiProvider.api.saveFinanceSmsForm(fs.saveValues(values)));load()}}}}}}
}
