/*
 * Gson target for the data payload of the player list, reading the array under jugadores.
 */
package com.tallator.tbm.service.player;

import com.google.gson.annotations.SerializedName;
import com.tallator.tbm.data.Player;

import java.util.List;

public class GetPlayersResponse {

    @SerializedName("jugadores")
    private List<Player> players;


    public List<Player> getPlayers() {
        return players;
    }
}
