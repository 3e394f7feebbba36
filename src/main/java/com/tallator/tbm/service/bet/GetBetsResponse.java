/*
 * Gson payload of the bet-type listing: the bets come from "lista_tipos_apuesta" and an int from
 * "presupuesto", which stays 0 when the key is absent.
 */
package com.tallator.tbm.service.bet;

import com.google.gson.annotations.SerializedName;
import com.tallator.tbm.data.Bet;

import java.util.List;

public class GetBetsResponse {

    @SerializedName("lista_tipos_apuesta")
    private List<Bet> bets;
    @SerializedName("presupuesto")
    private int money;

    public List<Bet> getBets() {
        return bets;
    }

    public int getMoney() {
        return money;
    }
}
