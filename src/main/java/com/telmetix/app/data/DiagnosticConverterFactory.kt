/*
 * Wraps Gson's Retrofit response converter so that conversion failures can be recorded on the
 * response body. For each requested type it builds a Gson delegate, or returns null when Gson
 * offers none. The returned converter runs the delegate and always rethrows the original
 * exception, so callers still see the same error.
 */
package com.telmetix.app.data

import com.google.gson.stream.MalformedJsonException
import java.io.IOException
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DiagnosticConverterFactory : Converter.Factory() {
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit,
    ): Converter<ResponseBody, *>? {
        val delegate = GsonConverterFactory.create()
            .responseBodyConverter(type, annotations, retrofit)
            ?: return null

        // Malformed JSON and any non-IO exception are labelled DECODE, while other IO errors take
        // the label from MobileDiagnostics.category.
        return Converter<ResponseBody, Any?> { value ->
            try {
                delegate.convert(value)
            } catch (exception: Exception) {
                // Tag the diagnostic body with the failure kind before rethrowing.
                (value as? DiagnosticResponseBody)?.failed(
                    if (exception is MalformedJsonException || exception !is IOException) "DECODE" else MobileDiagnostics.category(exception),
                )
                throw exception
            }
        }
    }
}
