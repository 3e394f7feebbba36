/*
 * Pays a player's release clause for the user's team in the current league and reports whether the
 * server accepted it. payClause builds the URL for the "creaclausulazo" action and sends a GET
 * request with the team id and player id. It parses the reply as a BaseResponse with the shared
 * Gson instance. On success it lowers the team money cached in SessionData. On any other outcome
 * it returns false, and shows a toast when a reply was read.
 */
package com.tallator.tbm.service.clause;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.tallator.tbm.MyApplication;
import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.data.League;
import com.tallator.tbm.data.Player;
import com.tallator.tbm.data.Team;
import com.tallator.tbm.service.BaseResponse;
import com.tallator.tbm.service.BaseService;
import com.tallator.tbm.util.ConnectionManager;
import com.tallator.tbm.util.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ClauseService extends BaseService {

    /**
     * Lazily created shared instance; getInstance checks it without locking and createInstance
     * checks again under the class lock, so only one object is built.
     */
    private static ClauseService INSTANCE = null;

    private ClauseService() {
        // Controller name inherited from BaseService, set once per instance.
        controller = "clausulazobebasket";
    }

    private synchronized static void createInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ClauseService();
        }
    }

    public static ClauseService getInstance() {
        if (INSTANCE == null) {
            createInstance();
        }
        return INSTANCE;
    }

    /**
     * Adjusts only the locally cached team, not the server. Example: money 5000000 and clause
     * value 1200000 leave 3800000. It reads getMyTeam from the session league, so it runs only
     * after payClause has checked that league is non-null.
     */
    private void updateTeamMoney(Player playerPaidFor) {
        Team team = SessionData.getInstance().getLeague().getMyTeam();
        team.setMoney(team.getMoney() - playerPaidFor.getClauseValue());
    }

    public boolean payClause(Player playerPaidFor, Activity callerActivity) {
        String url = createUrlForAction("creaclausulazo");
        String input;
        BaseResponse response;
        Type responseType;
        try {
            // Recupero la info de la liga en curso, es decir, en la que estoy jugando
            League currentLeague = SessionData.getInstance().getLeague();

            // With no current league no request is sent and false is returned without a toast.
            if (currentLeague != null) {
                // Parámetros de la petición: id_equipo y id_jugador_liga
                List<String> params = new ArrayList<String>();
                // The team id must come first and the player id second, because the values are
                // passed as an ordered list rather than by name.
                params.add(String.valueOf(currentLeague.getMyTeam().getTeamId()));
                params.add(String.valueOf(playerPaidFor.getPlayerId()));

                input = connectionManager.connectToServiceGet(url, params);

                responseType = new TypeToken<BaseResponse>() {
                }.getType();
                response = ConnectionManager.gson.fromJson(input, responseType);

                // Gson returns null for a null or empty input, so this branch covers an empty
                // reply.
                if (response != null) {
                    boolean result = response.getResult();
                    if (result) {
                        updateTeamMoney(playerPaidFor);
                        return true;
                    } else {
                        // Mostramos en un Toast el motivo del error
                        Util.showToastInBackground(callerActivity, response.getMsg());
                    }
                } else {
                    Util.showToastInBackground(callerActivity, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
                }
            }
        } catch (Exception e) {
            // Any exception, from the network or from parsing, ends here and the method returns
            // false without a toast.
            e.printStackTrace();
        }

        return false;
    }
}
