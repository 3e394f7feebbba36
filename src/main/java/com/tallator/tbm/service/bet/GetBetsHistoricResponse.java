/*
 * Gson payload for a team's bet history, holding the bets under "apuesta" and read by
 * getBetsHistoric.
 */
package com.tallator.tbm.service.bet;

import com.google.gson.annotations.SerializedName;
import com.tallator.tbm.data.Bet;

import java.util.List;

public class GetBetsHistoricResponse {

    @SerializedName("apuesta")
    private List<Bet> bets;

    public List<Bet> getBets() {
        return bets;
    }

}
