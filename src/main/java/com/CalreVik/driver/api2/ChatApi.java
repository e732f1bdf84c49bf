/*
 * Declares Retrofit endpoints to page through a channel's past chat messages and to fetch
 * suggested replies for it.
 */
package com.CalreVik.driver.api2;

import com.CalreVik.driver.entity.SuggestionResponse;
import com.CalreVik.driver.entity.json.ChatPrevious;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

import rx.Observable;

public interface ChatApi {

    /**
     * Page and page size go as query strings, so callers pass numbers as text.
     */
    @GET("/cabs/chats")
    Observable<List<ChatPrevious>> getPreviousChat(@Query("channel") String channel, @Query("page") String page, @Query("per") String per);

    @POST("/chats/suggestions")
    Observable<SuggestionResponse> getSuggestionMsgList(@Body String channel);

}
