/*
 * Gson maps the reply's "ligas" array into a League list exposed through getSearchedLeagues.
 */
package com.tallator.tbm.service.league;

import com.google.gson.annotations.SerializedName;
import com.tallator.tbm.data.League;

import java.util.List;

public class SearchLeaguesResponse {
    @SerializedName("ligas")
    private List<League> searchedLeagues;

    public List<League> getSearchedLeagues(){
        return searchedLeagues;
    }
}
