/*
 * Holds the JSON body for creating a league: league name, password and team name from the caller,
 * plus the logged-in user's id. The SerializedName keys give the field names Gson writes.
 */
package com.tallator.tbm.service.league;

import com.google.gson.annotations.SerializedName;
import com.tallator.tbm.SessionData;

public class CreateLeagueRequest {

    @SerializedName("id_user")
    private int userId;

    @SerializedName("nombre_liga")
    private String leagueName;

    @SerializedName("pass_liga")
    private String leaguePass;

    @SerializedName("nombre_equipo")
    private String teamName;

    /**
     * Private, so the factory is the only way to build one.
     */
    private CreateLeagueRequest() {
    }

    public static CreateLeagueRequest createLeagueRequest(String leagueName, String leaguePass, String teamName) {
        CreateLeagueRequest leagueRequest = new CreateLeagueRequest();

        leagueRequest.leagueName = leagueName;
        leagueRequest.leaguePass = leaguePass;
        leagueRequest.teamName = teamName;
        // Needs a logged-in user in SessionData when the factory is called.
        leagueRequest.userId = SessionData.getInstance().getUser().getUserId();

        return leagueRequest;
    }
}
