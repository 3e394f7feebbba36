/*
 * Gson target for a reply listing leagues under "ligas". The list is null if the key is missing.
 */
package com.tallator.tbm.service.league;

import com.google.gson.annotations.SerializedName;
import com.tallator.tbm.data.League;

import java.util.List;

public class GetAllCreatedLeaguesResponse {

    @SerializedName("ligas")
    private List<League> allCreatedLeagues;

    public List<League> getAllCreatedLeagues() {
        return allCreatedLeagues;
    }
}
