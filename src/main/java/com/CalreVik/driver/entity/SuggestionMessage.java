/*
 * Holds one suggested message hint in two forms, which Gson maps from the message_hint and
 * message_hint_mm keys.
 */
package com.CalreVik.driver.entity;

import com.google.gson.annotations.SerializedName;

public class SuggestionMessage {

    public int id;
    @SerializedName("message_hint")
    public String suggestedMessageEn = "";
    @SerializedName("message_hint_mm")
    public String suggestedMessageMm = "";

}
