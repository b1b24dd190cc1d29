/*
 * Reads a picked file's bytes off the main thread and stores them Base64-encoded in Compose state,
 * or stores an error message instead.
 */
package com.telmetix.app

import android.content.Context
import android.net.Uri
import android.util.Base64
import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The size must be 1 to 1048576 bytes, so an empty file also fails; cancellation is rethrown so
 * the coroutine stops rather than showing an error.
 */
private suspend fun pickExcel(context: Context, uri: Uri, excel: MutableState<String>, fileError: MutableState<String?>) { try { val bytes = withContext(Dispatchers.IO){ readExcelBytes(context,uri) }; require(bytes.size in 1..1048576){"En fazla 1 MB Excel dosyası seçin."}; excel.value = Base64.encodeToString(bytes,Base64.NO_WRAP); fileError.value=null } catch(e: CancellationException){throw e} catch(e: Exception){ fileError.value=e.userMessage("Excel dosyası okunamadı.") } }
