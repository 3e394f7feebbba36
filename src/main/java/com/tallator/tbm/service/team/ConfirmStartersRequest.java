/*
 * Builds the JSON body for confirming a lineup. The factory turns the chosen Player objects into
 * their ids, keeping the list order. It takes the team id of the user's team from SessionData, so
 * a league with its team must already be loaded.
 */
package com.tallator.tbm.service.team;

import com.google.gson.annotations.SerializedName;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.data.Player;

import java.util.ArrayList;
import java.util.List;

public class ConfirmStartersRequest {

    @SerializedName("id_equipo")
    private int teamId;

    @SerializedName("id_jugadores")
    private List<Integer> starterPlayersIds;

    @SerializedName("tactica")
    private int tactic;


    private ConfirmStartersRequest() {

    }


    /**
     * Ids are added in the same order as starterPlayers. An empty list gives an empty id array.
     */
    public static ConfirmStartersRequest createConfirmStartersRequest(List<Player> starterPlayers,
                                                                      int tactic) {

        List<Integer> starterPlayersIds = new ArrayList<Integer>();

        for(int i = 0; i < starterPlayers.size(); i++) {

            starterPlayersIds.add(starterPlayers.get(i).getPlayerId());
        }

        ConfirmStartersRequest confirmStartersRequest = new ConfirmStartersRequest();
        confirmStartersRequest.teamId = SessionData.getInstance().getLeague().getMyTeam().getTeamId();
        confirmStartersRequest.starterPlayersIds = starterPlayersIds;
        confirmStartersRequest.tactic = tactic;

        return confirmStartersRequest;
    }
}
