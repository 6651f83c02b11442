/*
 * Turns a Retrofit response body into the declared type by first parsing it to a JSON tree and
 * checking a numeric "errorCode", then binding that tree with the Gson adapter. Codes 0, 1001 and
 * -1001 let binding go ahead, with the 1001 pair only logged. Any other code throws a
 * RuntimeException carrying the server's message.
 */
package com.dalderen.shortsight.disciplinetool.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private String TAG = getClass().getName();
    private final TypeAdapter<T> adapter;

    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.adapter =  adapter;

    }

    @Override public T convert(ResponseBody value) throws IOException {

        try {
            JsonElement jsonElement = new JsonParser().parse(new JsonReader(value.charStream()));

            if (jsonElement instanceof JsonObject) {
                JsonElement code = ((JsonObject) jsonElement).get("errorCode");
                JsonElement msg1 = ((JsonObject) jsonElement).get("errorMessage");
                JsonElement msg2= ((JsonObject) jsonElement).get("message");


                // A missing or null errorCode, or one that is an object or array, skips the check
                // and goes straight to binding, as does any JSON that is not an object.
                if(code instanceof  JsonPrimitive){

                    int codeNum = code.getAsInt();
                    switch (codeNum){

                        case 1001:
                        case -1001:
                            Log.e(TAG,"excption");
                             break;
                        case 0:

								 break;
                        default:
                            // An errorMessage starting with "$" is preferred, with every "$"
                            // removed, so "$Login expired" becomes "Login expired". Otherwise
                            // "message" is used, and if neither is a primitive the fixed fallback
                            // text is thrown.
                            if (msg1 instanceof JsonPrimitive && msg1.getAsString().startsWith("$")) {
                                String msg = msg1.getAsString().replace("$", "");
                                throw new RuntimeException(msg);
                            }else if(msg2 instanceof JsonPrimitive){
                                throw new RuntimeException(msg2.getAsString());
                            }
                            else {
                                throw new RuntimeException("系统错误!");
                            }
                    }
                }
            }
            // Binds from the tree already parsed, since the parser consumed the character stream
            // and it cannot be read again.
            return adapter.fromJsonTree(jsonElement);
        } finally {
            // Closing in finally releases the body even when an error is thrown or parsing fails.
            value.close();
        }
    }
}
