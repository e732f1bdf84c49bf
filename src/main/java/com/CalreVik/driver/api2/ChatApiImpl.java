/*
 * Wraps a Retrofit proxy of ChatApi made from the adapter passed in and forwards each call to it
 * unchanged, so requests share that adapter's endpoint, client and token interceptor.
 */
package com.CalreVik.driver.api2;

import com.CalreVik.driver.entity.SuggestionResponse;
import com.CalreVik.driver.entity.json.ChatPrevious;

import java.util.List;

import retrofit.RestAdapter;

import rx.Observable;

public class ChatApiImpl implements ChatApi {
    private ChatApi chatApi;
    private RestAdapter restAdapter;

    public ChatApiImpl(RestAdapter restAdapter) {
        this.restAdapter = restAdapter;
        // The proxy is created once here and reused for every call.
        chatApi = restAdapter.create(ChatApi.class);
    }

    @Override
    public Observable<List<ChatPrevious>> getPreviousChat(String channel, String page, String per) {
        return chatApi.getPreviousChat(channel, page, per);
    }

    @Override
    public Observable<SuggestionResponse> getSuggestionMsgList(String channel) {
        return chatApi.getSuggestionMsgList(channel);
    }

}
