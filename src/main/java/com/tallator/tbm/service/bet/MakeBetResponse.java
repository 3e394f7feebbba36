/*
 * Gson payload for a created bet or challenge, holding the new bet under "apuesta".
 */
package com.tallator.tbm.service.bet;

import com.google.gson.annotations.SerializedName;
import com.tallator.tbm.data.Bet;

public class MakeBetResponse {

    @SerializedName("apuesta")
    private Bet bet;

    public Bet getBet() {
        return bet;
    }

}
