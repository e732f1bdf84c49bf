/*
 * Declares one Retrofit endpoint that fetches the available languages as an Observable list.
 */
package com.CalreVik.driver.api2;

import com.CalreVik.driver.entity.Language;

import java.util.List;

import retrofit.http.GET;

import rx.Observable;

public interface LanguagesApi {

    @GET("/languages")
    Observable<List<Language>> getLanguages();
}
