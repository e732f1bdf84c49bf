/*
 * Declares a single Retrofit endpoint returning the list of all companies as an Observable.
 */
package com.CalreVik.driver.api2;

import com.CalreVik.driver.entity.Company;

import java.util.ArrayList;

import retrofit.http.GET;

import rx.Observable;

public interface CompaniesApi {

    @GET("/companies/get_all_companies")
    Observable<ArrayList<Company>> getCompanies();
}
