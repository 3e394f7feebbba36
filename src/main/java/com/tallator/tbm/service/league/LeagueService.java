/*
 * Wraps the league endpoints of a remote service in a lazily created singleton: each request
 * method builds a URL from an action name, sends a GET or POST through connectionManager, and
 * parses the JSON reply with Gson into a typed BaseResponse. Failures are reported with a toast
 * and turned into an empty list or null, so callers never see exceptions. SessionData is the
 * shared state. getMyLeagues replaces its league list, and the classification calls read the
 * current league's team from it. The create and join requests return raw responses, which the
 * caller then hands to manageCreateLeagueResponse or manageJoinLeagueResponse to update the League
 * and the session.
 */
package com.tallator.tbm.service.league;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.tallator.tbm.MyApplication;
import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.data.ClassificationItem;
import com.tallator.tbm.data.League;
import com.tallator.tbm.data.Team;
import com.tallator.tbm.data.User;
import com.tallator.tbm.service.BaseResponse;
import com.tallator.tbm.service.BaseService;
import com.tallator.tbm.util.ConnectionManager;
import com.tallator.tbm.util.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Every request method follows the same steps: build the URL, call the server, deserialize, then
 * check for a null response, a false result and null data, in that order, before reading the data.
 */
public class LeagueService extends BaseService {

    /**
     * Marked volatile so that a thread passing the unsynchronized null check in getInstance sees a
     * fully built instance.
     */
    private static volatile LeagueService INSTANCE = null;

    private LeagueService() {
        // Sets the inherited controller value before any createUrlForAction call, so every action
        // URL below is built with it.
        controller = "ligabebasket";
    }

    /**
     * Checks for null again inside the lock, so two threads that both saw null in getInstance
     * still create only one instance.
     */
    private static synchronized void createInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LeagueService();
        }
    }

    /**
     * Skips the lock once the instance exists; only the first calls pay for synchronization.
     */
    public static LeagueService getInstance() {
        if (INSTANCE == null) {
            createInstance();
        }
        return INSTANCE;
    }

    /**
     * Unlike the other requests, this one POSTs a JSON body instead of passing URL arguments, and
     * it returns the raw response (or null on any exception) without toasting. Pass the result to
     * manageCreateLeagueResponse.
     */
    public BaseResponse<CreateLeagueResponse> createLeague(String leagueName, String leaguePass, String coachName) {
        //crealiga
        String action = "crealiga";
        String url = createUrlForAction(action);
        CreateLeagueRequest request = CreateLeagueRequest.createLeagueRequest(leagueName, leaguePass, coachName);
        BaseResponse<CreateLeagueResponse> result = null;

        try {
            String requestStr = ConnectionManager.gson.toJson(request);
            // The Gson output is re-parsed into a JSONObject because connectToServicePost takes
            // that type rather than a string.
            JSONObject requestJson = new JSONObject(requestStr);
            String responseStr = connectionManager.connectToServicePost(url, requestJson);
            // The anonymous TypeToken subclass keeps the generic argument, so Gson builds the
            // nested CreateLeagueResponse instead of a bare map.
            Type listType = new TypeToken<BaseResponse<CreateLeagueResponse>>() {}.getType();
            result = ConnectionManager.gson.fromJson(responseStr, listType);
            if (result != null && result.getData() != null) {
                // Copies the password the caller supplied into the parsed data, because
                // manageCreateLeagueResponse reads it from there via getLeaguePass and stores it
                // on the League.
                result.getData().setLeaguePass(leaguePass);
            }
        } catch (Exception e){
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Takes no user or league arguments. For leagues the server marks as registered, it fills in
     * the team from the session, so it relies on getMyLeagues having loaded the session leagues
     * first.
     */
    public List<League> getAllCreatedLeagues(Activity caller) {
        // consultarligascreadas
        List<League> result = new ArrayList<League>();
        String action = "consultarligascreadas";
        String url = createUrlForAction(action);

        BaseResponse<GetAllCreatedLeaguesResponse> response;
        try {
            String responseStr = connectionManager.connectToServiceGet(url, null);
            Type listType = new TypeToken<BaseResponse<GetAllCreatedLeaguesResponse>>() {}.getType();
            response = ConnectionManager.gson.fromJson(responseStr, listType);

            // Each failure branch leaves the result as the empty list created above, so callers
            // can iterate without a null check.
            if (response == null) {
                Util.showToastInBackground(caller, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
            } else if (!response.getResult()) {
                Util.showToastInBackground(caller, response.getMsg());
            } else if (response.getData() == null) {
                Util.showToastInBackground(caller, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
            } else {
                result = response.getData().getAllCreatedLeagues();

                try {
                    for (int i = 0; i < result.size(); i++) {
                        League l0 = result.get(i);
                        // Only registered leagues are looked up. For example, if the server
                        // returns leagues 3 and 5 and only 5 is registered, and the session holds
                        // league 5 with team T, then the returned league 5 gets team T and league
                        // 3 stays unchanged.
                        if (l0.isRegistered()) {
                            League l1 = SessionData.getInstance().findLeague(l0.getLeagueId());
                            if (l1 != null) {
                                l0.setMyTeam(l1.getMyTeam());
                            }
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Does nothing and returns an empty list when no current league is set in SessionData.
     */
    public List<ClassificationItem> getClassificationLastDay(Activity caller) {
        //consultaClasificacionJornada
        List<ClassificationItem> teams = new ArrayList<ClassificationItem>();
        String action = "consultaClasificacionJornada";
        String url = createUrlForAction(action);

        BaseResponse<GetClassificationLastDayResponse> classificationResponse;
        try {
            League league = SessionData.getInstance().getLeague();
            if (league != null) {
                Team currentTeam = league.getMyTeam();
                List<String> args = new ArrayList<String>();
                // The current team's id is the only argument. A league with no team makes this
                // line throw, and the outer catch turns that into an empty result with no toast.
                args.add(String.valueOf(currentTeam.getTeamId()));
                String response = connectionManager.connectToServiceGet(url, args);
                Type listType = new TypeToken<BaseResponse<GetClassificationLastDayResponse>>() {}.getType();
                classificationResponse = ConnectionManager.gson.fromJson(response, listType);

                if (classificationResponse == null) {
                    Util.showToastInBackground(caller, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
                } else if (!classificationResponse.getResult()) {
                    Util.showToastInBackground(caller, classificationResponse.getMsg());
                } else if (classificationResponse.getData() == null) {
                    Util.showToastInBackground(caller, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
                } else {
                    teams = classificationResponse.getData().getClassificationLastDay();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return teams;
    }

    /**
     * Returns the whole response data object rather than a list, and null on every failure path,
     * including when no current league is set.
     */
    public GetClassificationTopResponse getClassificationTop(Activity caller) {
        //consultaClasificacionTop100
        String action = "consultaClasificacionTop100";
        String url = createUrlForAction(action);

        BaseResponse<GetClassificationTopResponse> classificationResponse;
        try {
            League league = SessionData.getInstance().getLeague();
            if (league != null) {
                List<String> args = new ArrayList<String>();
                args.add(String.valueOf(league.getMyTeam().getTeamId()));
                String response = connectionManager.connectToServiceGet(url, args);
                Type listType = new TypeToken<BaseResponse<GetClassificationTopResponse>>() {}.getType();
                classificationResponse = ConnectionManager.gson.fromJson(response, listType);

                if (classificationResponse == null) {
                    Util.showToastInBackground(caller, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
                } else if (!classificationResponse.getResult()) {
                    Util.showToastInBackground(caller, classificationResponse.getMsg());
                } else if (classificationResponse.getData() == null) {
                    Util.showToastInBackground(caller, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
                } else {
                    // Returning from inside the try is the only success path; every other branch
                    // falls through to the final null.
                    return classificationResponse.getData();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same flow as getClassificationLastDay with a different action: it needs a current league
     * with a team and yields an empty list otherwise.
     */
    public List<ClassificationItem> getClassificationTotal(Activity caller) {
        //consultaClasificacionGeneral
        List<ClassificationItem> teams = new ArrayList<ClassificationItem>();
        String action = "consultaClasificacionGeneral";
        String url = createUrlForAction(action);

        BaseResponse<GetClassificationTotalResponse> classificationResponse;
        try {
            League league = SessionData.getInstance().getLeague();
            if (league != null) {
                Team currentTeam = league.getMyTeam();
                List<String> args = new ArrayList<String>();
                args.add(String.valueOf(currentTeam.getTeamId()));
                String response = connectionManager.connectToServiceGet(url, args);
                Type listType = new TypeToken<BaseResponse<GetClassificationTotalResponse>>() {}.getType();
                classificationResponse = ConnectionManager.gson.fromJson(response, listType);

                if (classificationResponse == null) {
                    Util.showToastInBackground(caller, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
                } else if (!classificationResponse.getResult()) {
                    Util.showToastInBackground(caller, classificationResponse.getMsg());
                } else if (classificationResponse.getData() == null) {
                    Util.showToastInBackground(caller, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
                } else {
                    teams = classificationResponse.getData().getClassificationTotal();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return teams;
    }

    /**
     * Needs no session state. The closing time is returned as the string the server sent, with no
     * parsing, and is null on any failure.
     */
    public String getMarketClosingTime(Activity caller) {
        //consultarhoracierremercado
        String closingTime = null;
        String action = "consultarhoracierremercado";
        String url = createUrlForAction(action);

        BaseResponse<GetMarketClosingTimeResponse> marketResponse;
        try {
            String response = connectionManager.connectToServiceGet(url, null);
            Type listType = new TypeToken<BaseResponse<GetMarketClosingTimeResponse>>() {}.getType();
            marketResponse = ConnectionManager.gson.fromJson(response, listType);

            if (marketResponse == null) {
                Util.showToastInBackground(caller, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
            } else if (!marketResponse.getResult()) {
                Util.showToastInBackground(caller, marketResponse.getMsg());
            } else if (marketResponse.getData() == null) {
                Util.showToastInBackground(caller, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
            } else {
                closingTime = marketResponse.getData().getClosingTime();
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return closingTime;
    }

    /**
     * Returns an empty list without contacting the server when no user is logged in. The user id
     * is the single argument.
     */
    public List<League> getMyLeagues(Activity caller) {
        // consultarligasdeusuario
        List<League> result = new ArrayList<League>();
        String action = "consultarligasdeusuario";
        String url = createUrlForAction(action);

        try {
            User user = SessionData.getInstance().getUser();
            if (user == null) {
                return result;
            }

            List<String> args = new ArrayList<String>();
            args.add(String.valueOf(user.getUserId()));

            String responseStr = connectionManager.connectToServiceGet(url, args);
            Type listType = new TypeToken<BaseResponse<GetMyLeaguesResponse>>() {}.getType();
            BaseResponse<GetMyLeaguesResponse> response = ConnectionManager.gson.fromJson(responseStr, listType);

            if (response == null) {
                Util.showToastInBackground(caller, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
            } else if (!response.getResult()) {
                Util.showToastInBackground(caller, response.getMsg());
            } else if (response.getData() == null) {
                Util.showToastInBackground(caller, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
            } else {
                // If the server reply holds no league list, result becomes null here and null is
                // then stored in the session.
                result = response.getData().getMyLeagues();

                // Actualizamos la session con las ligas que he encontrado
                try {
                    // Replaces the session's league list, which getAllCreatedLeagues and both
                    // manage methods later search with findLeague.
                    SessionData.getInstance().setLeagues(result);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns null when no user is logged in or when anything throws. Errors are not toasted here;
     * manageJoinLeagueResponse handles that.
     */
    public BaseResponse<JoinLeagueResponse> joinLeague(int leagueId, String leaguePass, String coachName) {
        //inscribeequipo
        String action = "inscribeequipo";
        String url = createUrlForAction(action);
        BaseResponse<JoinLeagueResponse> result;
        try {
            User user = SessionData.getInstance().getUser();
            if (user == null) {
                return null;
            }

            // Argument order is fixed by the server call: coach name, user id, league id,
            // password. For example, league 12, user 7, password p and coach c give ["c", "7",
            // "12", "p"].
            List<String> args = new ArrayList<String>();
            args.add(coachName);
            args.add(String.valueOf(user.getUserId()));
            args.add(String.valueOf(leagueId));
            args.add(leaguePass);

            String response = connectionManager.connectToServiceGet(url, args);
            Type listType = new TypeToken<BaseResponse<JoinLeagueResponse>>() {}.getType();
            result = ConnectionManager.gson.fromJson(response, listType);
        } catch (Exception e){
            result = null;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Mutates the given League with the id, password and team from the response and appends it to
     * the session. It returns true only on that path; every other path shows a toast and returns
     * false.
     */
    public boolean manageCreateLeagueResponse(BaseResponse<CreateLeagueResponse> clResp, League league) {
        boolean result = false;

        if (clResp != null) {
            if (clResp.getResult()) {
                if (clResp.getData() == null) {
                    // Error, no se puede crear la liga.
                    Util.showToast(R.string.UTIL_ERROR);
                } else {
                    int leagueId = clResp.getData().getLeagueId();
                    String leaguePass = clResp.getData().getLeaguePass();
                    Team teamData = clResp.getData().getTeam();

                    // asignamos al objeto liga los datos que nos
                    // interesan
                    league.setLeagueId(leagueId);
                    // This password is the one createLeague copied into the data, not one sent
                    // back by the server.
                    league.setPass(leaguePass);
                    league.setMyTeam(teamData);

                    // vamos a actualizar la Session con la liga creada
                    List<League> actualLeagues = SessionData.getInstance().getLeagues();
                    // The league is appended unless the session already holds one with this id.
                    if (SessionData.getInstance().findLeague(league.getLeagueId()) == null) actualLeagues.add(league);
                    // The league list taken from the session is appended in place and then handed
                    // back through setLeagues, so the session holds the new league even if
                    // getLeagues returns a copy.
                    SessionData.getInstance().setLeagues(actualLeagues);

                    result = true;
                }
            } else {
                // Aparecerá un Toast con el mensaje de
                // error.
                Util.showToast(clResp.getMsg());
            }
        } else {
            // Error, no se puede crear la liga.
            Util.showToast(R.string.UTIL_ERROR);
        }

        return result;
    }

    /**
     * Never sets the league id itself, so the caller must pass a League whose id is already set;
     * the duplicate check below compares that id against the session.
     */
    public boolean manageJoinLeagueResponse(BaseResponse<JoinLeagueResponse> joinResp, League league){
        boolean result = false;

        if (joinResp != null) {
            if (joinResp.getResult()) {
                if (joinResp.getData() == null) {
                    // Error, no se puede unir la liga.
                    Util.showToast(R.string.UTIL_ERROR);
                } else {
                    // en joinLeagueResp aparecen todos los datos de
                    // nuestro equipo, asi como
                    // de los equipos rivales
                    Team teamData = joinResp.getData().getTeam();
                    // The rivals arrive as classification rows, so they share the
                    // ClassificationItem type with the standings lists.
                    List<ClassificationItem> rivalsData = joinResp.getData().getRivals();

                    // actualizamos la liga con los datos de nuestro
                    // equipo y de los rivales
                    league.setMyTeam(teamData);
                    league.setRivals(rivalsData);

                    // vamos a actualizar la Session con la liga a la
                    // que nos hemos unido
                    List<League> actualLeagues = SessionData.getInstance().getLeagues();
                    // The league is appended unless the session already holds one with this id.
                    if (SessionData.getInstance().findLeague(league.getLeagueId()) == null) actualLeagues.add(league);
                    SessionData.getInstance().setLeagues(actualLeagues);

                    result = true;
                }
            } else {
                // Aparecerá un Toast con el mensaje de
                // error.
                Util.showToast(joinResp.getMsg());
            }
        } else {
            // Error, no se puede unir el equipo
            Util.showToast(R.string.UTIL_ERROR);
        }

        return result;
    }

    /**
     * Sends the query as the only argument. Because String.valueOf is applied, a null query is
     * sent as the text "null" rather than failing.
     */
    public List<League> searchLeagues(String query, Activity caller) {
        // consultarligaspornombre
        List<League> resultingList = new ArrayList<League>();
        String action = "consultarligaspornombre";
        String url = createUrlForAction(action);

        try {
            List<String> args = new ArrayList<String>();
            args.add(String.valueOf(query));
            String response = connectionManager.connectToServiceGet(url, args);
            Type listType = new TypeToken<BaseResponse<SearchLeaguesResponse>>() {}.getType();
            BaseResponse<SearchLeaguesResponse> searchLeaguesResponse = ConnectionManager.gson
                    .fromJson(response, listType);

            if (searchLeaguesResponse == null) {
                Util.showToastInBackground(caller, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
            } else if (!searchLeaguesResponse.getResult()) {
                Util.showToastInBackground(caller, searchLeaguesResponse.getMsg());
            } else if (searchLeaguesResponse.getData() == null) {
                Util.showToastInBackground(caller, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
            } else {
                // On success this is the server's list as parsed, and it can be null if the reply
                // omits it; failures keep the empty list.
                resultingList = searchLeaguesResponse.getData().getSearchedLeagues();
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return resultingList;
    }
}
