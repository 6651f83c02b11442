/*
 * Gives Retrofit a GsonResponseBodyConverter for each response type. Every converter shares one
 * Gson and gets the type adapter Gson has for that type.
 */
package com.dalderen.shortsight.disciplinetool.net;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Hands out GsonResponseBodyConverter for every response type, so errorCode is checked first.
 */
public class ResponseConverterFactory extends Converter.Factory {
    private final Gson gson = new Gson();

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // TypeToken.get keeps generic arguments, such as ComResDataPo<VersionPo>, so the data
        // field is parsed as its real type.
        return new GsonResponseBodyConverter<>(gson, gson.getAdapter(TypeToken.get(type)));
    }
}
