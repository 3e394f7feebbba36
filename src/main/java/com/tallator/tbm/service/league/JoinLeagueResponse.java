package com.tallator.tbm.service.league;

import com.google.gson.annotations.SerializedName;
import com.tallator.tbm.data.ClassificationItem;
import com.tallator.tbm.data.Team;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson target for the reply to joining a league, giving the user's new team ("equipo") and the
 * rivals ("rivales").
 */
public class JoinLeagueResponse {

    @SerializedName("equipo")
    private Team team;

    @SerializedName("rivales")
    private List<ClassificationItem> rivals;

    /**
     * Gson uses this no-argument constructor, so when "rivales" is missing the list stays empty
     * instead of null.
     */
    public JoinLeagueResponse() {
        this.rivals = new ArrayList<>();
    }

    public List<ClassificationItem> getRivals() {
        return rivals;
    }

    public Team getTeam() {
        return team;
    }
}
