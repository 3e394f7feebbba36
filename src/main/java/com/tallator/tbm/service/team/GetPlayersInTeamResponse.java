/*
 * Gson target for a team roster reply: the players together with the budget and tactic sent in the
 * same payload, read under Spanish JSON keys.
 */
package com.tallator.tbm.service.team;

import com.google.gson.annotations.SerializedName;
import com.tallator.tbm.data.Player;

import java.util.List;

public class GetPlayersInTeamResponse {

    @SerializedName("jugadores")
    private List<Player> players;

    @SerializedName("presupuesto")
    private int money;

    @SerializedName("tactica")
    private int tactic;


    public int getMoney() {

        return money;
    }

    public List<Player> getPlayers() {

        return players;
    }

    public int getTactic() {

        return tactic;
    }
}
