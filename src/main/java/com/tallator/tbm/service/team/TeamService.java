/*
 * Sends roster and market requests for the user's team to the server and mirrors accepted changes
 * in SessionData. Each public method builds an action URL and sends positional parameters or a
 * JSON body through connectionManager. It parses the reply with Gson into BaseResponse and acts on
 * the local session only when result is true. A false result shows the server's msg as a toast on
 * the given Activity, and a missing reply or missing data shows the generic error string.
 * Exceptions are printed and turned into false, null or an empty list.
 */
package com.tallator.tbm.service.team;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.tallator.tbm.MyApplication;
import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.data.League;
import com.tallator.tbm.data.Player;
import com.tallator.tbm.data.PlayerInMarket;
import com.tallator.tbm.data.Team;
import com.tallator.tbm.service.BaseResponse;
import com.tallator.tbm.service.BaseService;
import com.tallator.tbm.service.league.GetFreeAgentsResponse;
import com.tallator.tbm.service.league.GetPlayersInMarketResponse;
import com.tallator.tbm.util.ConnectionManager;
import com.tallator.tbm.util.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TeamService extends BaseService {

    /**
     * Values for the order argument of getPlayersInMarket; the chosen value is sent unchanged as
     * the third parameter.
     */
    public static final int ORDER_MARKET_BY_DATE = 0;
    public static final int ORDER_MARKET_BY_PLAYER_POSITION = 1;
    public static final int ORDER_MARKET_BY_PLAYER_VALUE = 2;
    public static final int ORDER_MARKET_BY_SALE_VALUE = 3;
    public static final int ORDER_MARKET_BY_PLAYER_VALUATION = 4;


    /**
     * Shared instance, created on first use by getInstance.
     */
    private static TeamService INSTANCE = null;


    /**
     * controller is an inherited field, and every action URL this instance builds is made after it
     * is set here.
     */
    private TeamService() {

        this.controller = "jugadorligabebasket";
    }


    /**
     * Re-checks under the class lock, so callers that both saw null in getInstance do not each
     * construct an instance.
     */
    private static synchronized void createInstance() {

        if (INSTANCE == null) {
            INSTANCE = new TeamService();
        }
    }

    /**
     * The unsynchronised check skips locking once the instance exists, and creation itself goes
     * through createInstance.
     */
    public static TeamService getInstance() {

        if (INSTANCE == null) {
            createInstance();
        }

        return INSTANCE;
    }


    /**
     * Stores a freshly fetched roster of the user's team: the list replaces the session players,
     * and the tactic and budget come from the same response. Called only from getPlayersInTeam
     * when the requested team id equals the user's team id.
     */
    private void saveMyPlayersAndMyTeamInfoInDatabase(List<Player> players, int tactic, int money) {

        // Each player is pointed at the session's own Team object, replacing the Team that
        // getPlayersInTeam set just before.
        Team myTeam = SessionData.getInstance().getLeague().getMyTeam();

        for(int i = 0; i < players.size(); i++) {

            players.get(i).setTeam(myTeam);
        }

        SessionData.getInstance().setPlayers(players);

        myTeam.setTactic(tactic);

        this.updateMyTeamMoney(money);
    }

    /**
     * Marks the session players against the confirmed starters. The player whose id equals the
     * entry at index k gets starter true and blackboard position k+1; for example, the third entry
     * gets position 3. Every other player gets starter false but keeps its previous position
     * value. Only the first five entries are read. With fewer than five, a non-matching player
     * makes this throw IndexOutOfBoundsException, which confirmStarters catches, so it returns
     * false after the server already accepted.
     */
    private void saveStartersAndTacticInDatabase(List<Player> starterPlayers, int tactic) {

        List<Player> myPlayers = SessionData.getInstance().getPlayers();

        for(int i = 0; i < myPlayers.size(); i++) {

            Player myPlayer = myPlayers.get(i);

            int idMyPlayer = myPlayer.getPlayerId();

            // The checks run in order, so a player whose id appears in two entries takes the
            // earlier position.
            if(idMyPlayer == starterPlayers.get(0).getPlayerId()) {

                myPlayer.setStarter(true);
                myPlayer.setBlackboardPosition(1);
            }
            else if(idMyPlayer == starterPlayers.get(1).getPlayerId()) {

                myPlayer.setStarter(true);
                myPlayer.setBlackboardPosition(2);
            }
            else if(idMyPlayer == starterPlayers.get(2).getPlayerId()) {

                myPlayer.setStarter(true);
                myPlayer.setBlackboardPosition(3);
            }
            else if(idMyPlayer == starterPlayers.get(3).getPlayerId()) {

                myPlayer.setStarter(true);
                myPlayer.setBlackboardPosition(4);
            }
            else if(idMyPlayer == starterPlayers.get(4).getPlayerId()) {

                myPlayer.setStarter(true);
                myPlayer.setBlackboardPosition(5);
            }
            else{

                myPlayer.setStarter(false);
            }
        }

        // The edited list is handed back to SessionData after the loop, then the tactic is set on
        // the session team.
        SessionData.getInstance().setPlayers(myPlayers);

        SessionData.getInstance().getLeague().getMyTeam().setTactic(tactic);
    }

    /**
     * Used by the fire refund, the market fetch and the roster save, and always writes to the
     * session's team.
     */
    private void updateMyTeamMoney(int money) {

        SessionData.getInstance().getLeague().getMyTeam().setMoney(money);
    }

    /**
     * Credits 80% of the fired player's value, rounded to the nearest whole amount. With a budget
     * of 500000 and a value of 250000, the credit is 200000 and the new budget 700000. A value of
     * 3 gives 2.4, which rounds to 2. The sum is computed as a long and narrowed to int before it
     * is stored.
     */
    private void updateTeamMoneyWhenPlayerIsFired(Player player) {

        long myTeamMoney = SessionData.getInstance().getLeague().getMyTeam().getMoney();

        long valueToAdd = Math.round(player.getValue() * 0.8);

        int newMyTeamMoney = (int) (myTeamMoney + valueToAdd);

        this.updateMyTeamMoney(newMyTeamMoney);
    }


    /**
     * Sends the starters and tactic by POST and returns true only when the server answers with
     * result true, after the session has been updated. The request is built before the try, so an
     * exception there, such as no league in the session, reaches the caller.
     */
    public boolean confirmStarters(List<Player> starterPlayers, int tactic, Activity activity) {

        boolean result = false;

        String fullUrl = this.createUrlForAction("confirmaralineacion");

        ConfirmStartersRequest confirmStartersRequest = ConfirmStartersRequest
                .createConfirmStartersRequest(starterPlayers, tactic);

        try {
            // Gson names the fields from their @SerializedName keys. The string is then parsed
            // into an org.json JSONObject, the type connectToServicePost is given.
            String strConfirmStartersRequest = ConnectionManager.gson.toJson(confirmStartersRequest);
            JSONObject jsonBody = new JSONObject(strConfirmStartersRequest);

            String jsonResponse = this.connectionManager.connectToServicePost(fullUrl, jsonBody);

            // A raw BaseResponse is enough because this action only needs result and msg, not a
            // data payload.
            Type type = new TypeToken<BaseResponse>() {}.getType();
            BaseResponse baseResponse = ConnectionManager.gson.fromJson(jsonResponse, type);

            if(baseResponse == null) {

                Util.showToastInBackground(activity,
                        MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
            }
            else {

                if(baseResponse.getResult()) {

                    // The session is changed only after the server accepted, so a rejected lineup
                    // leaves the local starters as they were.
                    saveStartersAndTacticInDatabase(starterPlayers, tactic);

                    result = true;
                }
                else {

                    Util.showToastInBackground(activity, baseResponse.getMsg());
                }
            }
        }
        catch(Exception ex) {

            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Asks the server to release the player by id and returns whether it accepted.
     */
    public boolean firePlayer(Player player, Activity activity) {

        boolean result = false;

        String fullUrl = this.createUrlForAction("despedirjugador");

        List<String> parameters = new ArrayList<String>();

        parameters.add(String.valueOf(player.getPlayerId()));

        try {
            String jsonResponse = this.connectionManager.connectToServiceGet(fullUrl, parameters);

            Type type = new TypeToken<BaseResponse>() {}.getType();
            BaseResponse baseResponse = ConnectionManager.gson.fromJson(jsonResponse, type);

            if(baseResponse == null) {

                Util.showToastInBackground(activity,
                        MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
            }
            else{

                if(baseResponse.getResult()) {

                    // Removal comes first, and the refund still reads the value from the same
                    // Player object passed in.
                    SessionData.getInstance().removePlayer(player);

                    updateTeamMoneyWhenPlayerIsFired(player);

                    result = true;
                }
                else{

                    Util.showToastInBackground(activity, baseResponse.getMsg());
                }
            }
        }
        catch (Exception ex) {

            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the free agents for the user's team, or an empty list after any failure.
     */
    public List<Player> getFreeAgents(Activity activity) {

        List<Player> players = new ArrayList<Player>();

        String fullUrl = this.createUrlForAction("consultaragenteslibres");

        List<String> parameters = new ArrayList<String>();

        // Read before the try, so a session without a league throws to the caller instead of being
        // caught below.
        parameters.add(String.valueOf(SessionData.getInstance().getLeague().getMyTeam().getTeamId()));

        try {
            String jsonResponse = this.connectionManager.connectToServiceGet(fullUrl, parameters);

            Type type = new TypeToken<BaseResponse<GetFreeAgentsResponse>>() {}.getType();
            BaseResponse<GetFreeAgentsResponse> baseResponse = ConnectionManager.gson.fromJson(jsonResponse,
                    type);

            if(baseResponse == null) {

                Util.showToastInBackground(activity,
                        MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
            }
            else{

                if(baseResponse.getResult()) {

                    if(baseResponse.getData() == null) {

                        Util.showToastInBackground(activity,
                                MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
                    }
                    else{

                        players = baseResponse.getData().getPlayers();
                    }
                }
                else{

                    Util.showToastInBackground(activity, baseResponse.getMsg());
                }
            }
        }
        catch (Exception ex) {

            ex.printStackTrace();
        }

        return players;
    }

    /**
     * Unlike the list methods, this returns null on every failure path, and it shows no toast when
     * no league is loaded. The parameters are the league id, the team id and order, in that order.
     */
    public GetPlayersInMarketResponse getPlayersInMarket(int order, Activity activity) {

        GetPlayersInMarketResponse getPlayersInMarketResponse = null;

        String fullUrl = this.createUrlForAction("consultarjugadorestransferibles");

        try {
            League league = SessionData.getInstance().getLeague();

            if (league != null) {
                List<String> parameters = new ArrayList<String>();

                parameters.add(String.valueOf(league.getLeagueId()));
                parameters.add(String.valueOf(league.getMyTeam().getTeamId()));
                parameters.add(String.valueOf(order));

                String jsonResponse = this.connectionManager.connectToServiceGet(fullUrl, parameters);

                Type type = new TypeToken<BaseResponse<GetPlayersInMarketResponse>>() {}.getType();
                BaseResponse<GetPlayersInMarketResponse> baseResponse = ConnectionManager.gson.fromJson(
                        jsonResponse, type);

                if (baseResponse == null) {

                    Util.showToastInBackground(activity,
                            MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
                }
                else {

                    if (baseResponse.getResult()) {

                        if (baseResponse.getData() == null) {

                            Util.showToastInBackground(activity,
                                    MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
                        }
                        else {
                            // The whole data payload is returned, not just the player list.
                            getPlayersInMarketResponse = baseResponse.getData();

                            // The budget carried in the market reply overwrites the session team's
                            // money.
                            this.updateMyTeamMoney(baseResponse.getData().getMoney());
                        }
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

        return getPlayersInMarketResponse;
    }

    /**
     * Fetches the roster of any team and sends the user's team id as the second parameter. Each
     * returned player gets its team set to the passed Team. A missing league returns the empty
     * list with no toast.
     */
    public List<Player> getPlayersInTeam(Team team, Activity activity) {

        List<Player> players = new ArrayList<Player>();

        String fullUrl = this.createUrlForAction("consultarjugadoresequipo");

        try {
            League league = SessionData.getInstance().getLeague();

            if (league == null) {

                return players;
            }

            List<String> parameters = new ArrayList<String>();

            parameters.add(String.valueOf(team.getTeamId()));
            Team myTeam = league.getMyTeam();
            parameters.add(String.valueOf(myTeam.getTeamId()));

            String jsonResponse = this.connectionManager.connectToServiceGet(fullUrl, parameters);

            Type type = new TypeToken<BaseResponse<GetPlayersInTeamResponse>>() {}.getType();
            BaseResponse<GetPlayersInTeamResponse> baseResponse = ConnectionManager.gson.fromJson(
                    jsonResponse, type);

            if (baseResponse == null) {

                Util.showToastInBackground(activity,
                        MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
            }
            else {

                if (baseResponse.getResult()) {

                    if (baseResponse.getData() == null) {

                        Util.showToastInBackground(activity,
                                MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
                    }
                    else {

                        players = baseResponse.getData().getPlayers();

                        for(int i = 0; i < players.size(); i++) {

                            players.get(i).setTeam(team);
                        }

                        // Teams are compared by id, not by object, so a Team copy of the user's
                        // team still triggers the session save of roster, tactic and budget.
                        if(team.getTeamId() == myTeam.getTeamId()) {

                            this.saveMyPlayersAndMyTeamInfoInDatabase(players,
                                    baseResponse.getData().getTactic(),
                                    baseResponse.getData().getMoney());
                        }
                    }
                }
                else {

                    Util.showToastInBackground(activity, baseResponse.getMsg());
                }
            }
        }
        catch (Exception ex) {

            ex.printStackTrace();
        }

        return players;
    }

    /**
     * Puts a player on sale at saleValue, with both sent as strings. On success it returns true
     * even when the id is not in the session roster; in that case nothing local changes.
     */
    public boolean putPlayerOnSale(int playerId, int saleValue, Activity activity) {

        boolean result = false;

        String fullUrl = this.createUrlForAction("jugadorenventa");

        List<String> parameters = new ArrayList<String>();

        parameters.add(String.valueOf(playerId));
        parameters.add(String.valueOf(saleValue));

        try {
            String jsonResponse = this.connectionManager.connectToServiceGet(fullUrl, parameters);

            Type type = new TypeToken<BaseResponse>() {}.getType();
            BaseResponse baseResponse = ConnectionManager.gson.fromJson(jsonResponse, type);

            if(baseResponse == null) {

                Util.showToastInBackground(activity,
                        MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
            }
            else{

                if(baseResponse.getResult()) {

                    // Only a player held in the session roster gets its on-sale flag and sale
                    // value set.
                    Player myPlayer = SessionData.getInstance().findPlayer(playerId);

                    if(myPlayer != null) {

                        myPlayer.setOnSale(true);

                        myPlayer.setSaleValue(saleValue);
                    }

                    result = true;
                }
                else{

                    Util.showToastInBackground(activity, baseResponse.getMsg());
                }
            }
        }
        catch (Exception ex) {

            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Takes a player off sale. On success only the on-sale flag is cleared, and the stored
     * saleValue is left as it was.
     */
    public boolean quitPlayerOnSale(int playerId, Activity activity) {

        boolean result = false;

        String fullUrl = this.createUrlForAction("quitarjugadorenventa");

        List<String> parameters = new ArrayList<String>();

        parameters.add(String.valueOf(playerId));

        try {
            String jsonResponse = this.connectionManager.connectToServiceGet(fullUrl, parameters);

            Type type = new TypeToken<BaseResponse>() {}.getType();
            BaseResponse baseResponse = ConnectionManager.gson.fromJson(jsonResponse, type);

            if(baseResponse == null) {

                Util.showToastInBackground(activity,
                        MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
            }
            else{

                if(baseResponse.getResult()) {

                    Player myPlayer = SessionData.getInstance().findPlayer(playerId);

                    if(myPlayer != null) {

                        myPlayer.setOnSale(false);
                    }

                    // true is returned once the server accepts, whether or not the player was
                    // found locally.
                    result = true;
                }
                else{

                    Util.showToastInBackground(activity, baseResponse.getMsg());
                }
            }
        }
        catch (Exception ex) {

            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Searches players by text and returns market entries, or an empty list after any failure.
     */
    public List<PlayerInMarket> searchPlayers(String text, Activity activity) {

        List<PlayerInMarket> players = new ArrayList<PlayerInMarket>();

        String fullUrl = this.createUrlForAction("consultarjugadoresliga");

        List<String> parameters = new ArrayList<String>();

        // The team id is read before the try, so no league in the session throws to the caller.
        parameters.add(String.valueOf(SessionData.getInstance().getLeague().getMyTeam().getTeamId()));
        // The search text is added as given, with no trimming or encoding done here.
        parameters.add(text);

        try {
            String jsonResponse = this.connectionManager.connectToServiceGet(fullUrl, parameters);

            Type type = new TypeToken<BaseResponse<SearchPlayersResponse>>() {}.getType();
            BaseResponse<SearchPlayersResponse> baseResponse = ConnectionManager.gson.fromJson(
                    jsonResponse, type);

            if(baseResponse == null) {

                Util.showToastInBackground(activity,
                        MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
            }
            else{

                if(baseResponse.getResult()) {

                    if(baseResponse.getData() == null) {

                        Util.showToastInBackground(activity,
                                MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
                    }
                    else{

                        players = baseResponse.getData().getPlayers();
                    }
                }
                else{

                    Util.showToastInBackground(activity, baseResponse.getMsg());
                }
            }
        }
        catch (Exception ex) {

            ex.printStackTrace();
        }

        return players;
    }
}
