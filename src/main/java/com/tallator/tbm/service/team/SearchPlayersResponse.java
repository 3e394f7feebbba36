/*
 * Gson target for a player search reply. It maps the jugadores array to market entries.
 */
package com.tallator.tbm.service.team;

import com.google.gson.annotations.SerializedName;
import com.tallator.tbm.data.PlayerInMarket;

import java.util.List;

public class SearchPlayersResponse {

    @SerializedName("jugadores")
    private List<PlayerInMarket> playersInMarket;


    public List<PlayerInMarket> getPlayers() {

        return playersInMarket;
    }
}
