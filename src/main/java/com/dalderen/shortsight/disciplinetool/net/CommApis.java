/*
 * Retrofit interface with a single GET call that returns the version check JSON as an RxJava
 * Observable.
 */
package com.dalderen.shortsight.disciplinetool.net;

import io.reactivex.Observable;

import retrofit2.http.GET;

/**
 * 通用api
 *
 */
public interface CommApis {

    @GET("json/lightstart.json")
    Observable<ComResDataPo<VersionPo>> versionCheck();
}
