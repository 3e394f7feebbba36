package com.tallator.tbm.service.league;

import com.google.gson.annotations.SerializedName;
import com.tallator.tbm.data.Player;

import java.util.List;

public class GetFreeAgentsResponse {

    /**
     * Holds the players from "jugadores". Null if the key is absent.
     */
    @SerializedName("jugadores")
    private List<Player> players;

    public List<Player> getPlayers() {
        return players;
    }
}
