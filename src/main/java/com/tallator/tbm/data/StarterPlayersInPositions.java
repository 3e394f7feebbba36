/*
 * Carries a league id and an ordered list of starter player ids under the JSON keys league_id and
 * starter_player_id, with indexes 0 to 4 holding the ids given for the first to fifth starter.
 */
package com.tallator.tbm.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class StarterPlayersInPositions
{
    @SerializedName("league_id")
    private int         leagueId;
    @SerializedName("starter_player_id")
    private List<Integer> starterPlayers = new ArrayList<Integer>();

    public int getLeagueId()
    {
        return this.leagueId;
    }

    public List<Integer> getStarterPlayers()
    {
        return this.starterPlayers;
    }

    public void setLeagueId(int leagueId)
    {
        this.leagueId = leagueId;
    }

    /**
     * Inserts at indexes 0 to 4 rather than replacing, so the ids land in those slots only on an
     * empty list. Example: a list holding [9] becomes [1, 2, 3, 4, 5, 9] after passing 1 to 5.
     */
    public void setStarterPlayers(int starterId1, int starterId2, int starterId3, int starterId4, int starterId5)
    {
        this.starterPlayers.add(0, starterId1);
        this.starterPlayers.add(1, starterId2);
        this.starterPlayers.add(2, starterId3);
        this.starterPlayers.add(3, starterId4);
        this.starterPlayers.add(4, starterId5);
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up here.
     */
    public void setStarterPlayers(List<Integer> starterPlayers)
    {
        this.starterPlayers = starterPlayers;
    }

}
