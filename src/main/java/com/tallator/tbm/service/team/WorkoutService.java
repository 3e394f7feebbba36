/*
 * Runs a training session for the user's team on the server and then counts it locally.
 * startWorkout sends the team id from SessionData and parses the reply with Gson into a
 * BaseResponse. When result is true, it adds one to each session player's workout counter and
 * returns true. A missing reply or a rejection shows a toast on the Activity and returns false.
 * Callers reach the service through a shared instance that is created on first use.
 */
package com.tallator.tbm.service.team;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.tallator.tbm.MyApplication;
import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.data.League;
import com.tallator.tbm.data.Player;
import com.tallator.tbm.service.BaseResponse;
import com.tallator.tbm.service.BaseService;
import com.tallator.tbm.util.ConnectionManager;
import com.tallator.tbm.util.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class WorkoutService extends BaseService {

    private static WorkoutService INSTANCE = null;


    private WorkoutService() {

        // controller is an inherited field, and every action URL this instance builds is made
        // after it is set here.
        this.controller = "equipobebasket";
    }


    /**
     * Re-checks under the class lock, so callers that both saw null in getInstance do not each
     * construct an instance.
     */
    private static synchronized void createInstance() {

        if (INSTANCE == null) {
            INSTANCE = new WorkoutService();
        }
    }

    public static WorkoutService getInstance() {

        if (INSTANCE == null) {
            createInstance();
        }

        return INSTANCE;
    }


    /**
     * Adds one to each session player's workout count in place, so a count of 2 becomes 3. The
     * counts are not re-fetched from the server.
     */
    private void updatePlayerWorkoutsInMyTeam() {

        for(Player player : SessionData.getInstance().getPlayers()) {

            player.setWorkout(player.getWorkout() + 1);
        }
    }


    /**
     * Returns false without a toast when no league is loaded. The local increment runs only after
     * the server reports success, and any exception is printed and leaves the result false.
     */
    public boolean startWorkout(Activity activity) {

        boolean result = false;

        String fullUrl = this.createUrlForAction("realizarentrenamiento");

        try {
            League league = SessionData.getInstance().getLeague();

            if (league != null) {
                List<String> parameters = new ArrayList<String>();

                parameters.add(String.valueOf(league.getMyTeam().getTeamId()));

                String jsonResponse = this.connectionManager
                        .connectToServiceGet(fullUrl, parameters);

                Type type = new TypeToken<BaseResponse>() {
                }.getType();
                BaseResponse baseResponse = ConnectionManager.gson.fromJson(jsonResponse, type);

                if (baseResponse == null) {

                    Util.showToastInBackground(
                            activity,
                            MyApplication.getAppContext()
                                    .getString(R.string.UTIL_ERROR));
                }
                else {

                    if (baseResponse.getResult()) {

                        updatePlayerWorkoutsInMyTeam();

                        result = true;
                    }
                    else {

                        Util.showToastInBackground(activity, baseResponse.getMsg());
                    }
                }
            }
        }
        catch (Exception ex) {

            ex.printStackTrace();
        }

        return result;
    }
}
