/*
 * Gson target for the market closing time, kept as the raw string the server sends.
 */
package com.tallator.tbm.service.league;

import com.google.gson.annotations.SerializedName;

public class GetMarketClosingTimeResponse {

    @SerializedName("hora_cierre_mercado")
    private String closingTime;

    public String getClosingTime() {
        return closingTime;
    }
}
