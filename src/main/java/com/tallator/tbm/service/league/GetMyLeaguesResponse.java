/*
 * Gson target for the user's own leagues, read from "ligas". The list is null if the key is
 * missing.
 */
package com.tallator.tbm.service.league;

import com.google.gson.annotations.SerializedName;
import com.tallator.tbm.data.League;

import java.util.List;

public class GetMyLeaguesResponse {

    @SerializedName("ligas")
    private List<League> myLeagues;

    public List<League> getMyLeagues() {
        return myLeagues;
    }
}
