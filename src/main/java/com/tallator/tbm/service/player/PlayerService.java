/*
 * Fetches the player list from the player controller and hands it to SessionData as the favorite
 * players. getAllPlayers sends a GET with no parameter list and parses the reply with Gson into a
 * BaseResponse wrapping GetPlayersResponse. A missing reply, a false result or missing data each
 * shows a toast on the given Activity and leaves the returned list empty. Callers reach the
 * service through a shared instance that is created on first use.
 */
package com.tallator.tbm.service.player;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.tallator.tbm.MyApplication;
import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.data.Player;
import com.tallator.tbm.service.BaseResponse;
import com.tallator.tbm.service.BaseService;
import com.tallator.tbm.util.ConnectionManager;
import com.tallator.tbm.util.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PlayerService extends BaseService {

    private static PlayerService INSTANCE = null;


    /**
     * controller is an inherited field, and every action URL this instance builds is made after it
     * is set here.
     */
    private PlayerService() {

        this.controller = "jugadorbebasket";
    }


    /**
     * Re-checks under the class lock, so callers that both saw null in getInstance do not each
     * construct an instance.
     */
    private static synchronized void createInstance() {

        if (INSTANCE == null) {
            INSTANCE = new PlayerService();
        }
    }

    public static PlayerService getInstance() {

        if (INSTANCE == null) {
            createInstance();
        }

        return INSTANCE;
    }


    /**
     * On success this returns the same list object passed to setFavoritePlayers. If the payload
     * has no jugadores entry, Gson leaves the field null and null is returned. Every other failure
     * returns the empty list created here, and any exception is printed rather than thrown.
     */
    public List<Player> getAllPlayers(Activity activity) {

        List<Player> players = new ArrayList<Player>();

        String fullUrl = this.createUrlForAction("listajugadoresmaestro");

        try {
            String jsonResponse = this.connectionManager.connectToServiceGet(fullUrl, null);

            Type type = new TypeToken<BaseResponse<GetPlayersResponse>>() {}.getType();
            BaseResponse<GetPlayersResponse> baseResponse = ConnectionManager.gson.fromJson(jsonResponse,
                    type);

            if(baseResponse == null) {

                Util.showToastInBackground(activity,
                        MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
            }
            else{

                if(!baseResponse.getResult()) {

                    Util.showToastInBackground(activity, baseResponse.getMsg());
                }
                else{

                    if(baseResponse.getData() == null) {

                        Util.showToastInBackground(activity,
                                MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
                    }
                    else{

                        players = baseResponse.getData().getPlayers();

                        try {

                            // Storing favorites sits in its own try, so a failure here is only
                            // printed and the fetched list is still returned.
                            SessionData.getInstance().setFavoritePlayers(players);
                        }
                        catch (Exception ex) {

                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
        catch (Exception ex) {

            ex.printStackTrace();
        }

        return players;
    }
}
