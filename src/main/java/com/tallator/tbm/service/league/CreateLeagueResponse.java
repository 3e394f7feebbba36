/*
 * Gson target for the reply to creating a league, giving the new league id and the user's team.
 */
package com.tallator.tbm.service.league;

import com.google.gson.annotations.SerializedName;
import com.tallator.tbm.data.Team;

public class CreateLeagueResponse {

    @SerializedName("id_liga")
    private int leagueId;

    /**
     * Has no SerializedName, so Gson maps it from a key named "leaguePass". The setter lets a
     * caller fill it after parsing.
     */
    private String leaguePass;

    @SerializedName("equipo")
    private Team team;

    public int getLeagueId() {
        return leagueId;
    }

    public String getLeaguePass() {
        return leaguePass;
    }

    public void setLeaguePass(String leaguePass) {
        this.leaguePass = leaguePass;
    }

    public Team getTeam() {
        return team;
    }
}
