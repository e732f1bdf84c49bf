package com.CalreVik.driver.entity;

import com.google.gson.r.c_2;

/**
 * Both message strings start empty rather than null; id starts at 0.
 */
public class SuggestionMessage {

    public int id;
    @c_2("message_hint")
    public String suggestedMessageEn = "";
    @c_2("message_hint_mm")
    public String suggestedMessageMm = "";

}
