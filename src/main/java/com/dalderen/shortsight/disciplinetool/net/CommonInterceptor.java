/*
 * Attaches the current union id and token, taken from the app singleton, to each outgoing request.
 * A form-encoded body is rebuilt with its existing fields copied in order and the two values
 * appended as extra fields. Any other request, including one with no body, gets them as URL query
 * parameters instead. A null value is sent as an empty string rather than being left out.
 */
package com.dalderen.shortsight.disciplinetool.net;

import android.text.TextUtils;
import android.util.Log;

import com.dalderen.shortsight.disciplinetool.BaseApp;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class CommonInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        String token = BaseApp.getInstance().getToken();
        if (token == null) token = "";
        String unionId = BaseApp.getInstance().getUnionId();
        if (unionId == null) unionId = "";

        // Rebuilding from the existing URL keeps its path and query, and setting the scheme and
        // host to their current values changes neither.
        HttpUrl.Builder httpUrlBuilder = request
                .url()
                .newBuilder()
                .scheme(request.url().scheme())
                .host(request.url().host());

        RequestBody body = request.body();

        if (body instanceof FormBody) {
            FormBody.Builder builder = new FormBody.Builder();

            // addEncoded copies the name and value in their already percent-encoded form, so
            // existing fields are not encoded a second time.
            for (int i = 0; i < ((FormBody) request.body()).size(); i++) {
                builder.addEncoded(((FormBody) request.body()).encodedName(i),
                        ((FormBody) request.body()).encodedValue(i));
            }

            // The two raw values are encoded here, so a "+", "&" or "=" in them reaches the server
            // unchanged.
            body = builder
                    .add("unionid", unionId)
                    .add("token", token)
                    .build();

            Log.e("HTTP", "formBody.toString()  "+body.toString());

        }else {

            httpUrlBuilder.addQueryParameter("unionid", unionId);
            httpUrlBuilder.addQueryParameter("token", token);
        }

        // The original method is kept and only the body is swapped; for a non-form request the
        // body is the unchanged original, possibly null, so a GET stays without a body.
        return chain.proceed(request.newBuilder()
                .method(request.method(), body)

                .url(httpUrlBuilder.build())
                .build());
    }

    /**
     * Returns true only for a POST whose body declares the x-www-form-urlencoded subtype; a null
     * at any step yields false.
     */
    private boolean canInjectIntoBody(Request request) {
        if (request == null) {
            return false;
        }
        if (!TextUtils.equals(request.method(), "POST")) {
            return false;
        }
        RequestBody body = request.body();
        if (body == null) {
            return false;
        }
        MediaType mediaType = body.contentType();
        if (mediaType == null) {
            return false;
        }
        if (!TextUtils.equals(mediaType.subtype(), "x-www-form-urlencoded")) {
            return false;
        }
        return true;
    }

    /**
     * Writes the body into a buffer and reads it back as UTF-8; a null body gives "" and a write
     * failure returns a fixed text instead of throwing.
     */
    private String bodyToString(final RequestBody request){
        try {
            final Buffer buffer = new Buffer();
            if(request != null)
                request.writeTo(buffer);
            else
                return "";
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "did not work";
        }
    }

}
