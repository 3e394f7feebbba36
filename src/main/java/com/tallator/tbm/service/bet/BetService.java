/*
 * Singleton client for the bet endpoints. Each call builds a URL through BaseService, sends a
 * positional parameter list through ConnectionManager.connectToServiceGet and parses the JSON with
 * Gson into a BaseResponse wrapper. Any failure shows a toast on the given Activity and returns
 * null, false or an empty list. Some successful calls adjust the team money cached in SessionData
 * instead of re-reading it from the server. Callers go through makeBetOrChallenge, which sends the
 * request to makeBet or makeChallenge according to the bet type.
 */
package com.tallator.tbm.service.bet;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.tallator.tbm.MyApplication;
import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.data.Bet;
import com.tallator.tbm.data.League;
import com.tallator.tbm.data.Team;
import com.tallator.tbm.service.BaseResponse;
import com.tallator.tbm.service.BaseService;
import com.tallator.tbm.util.ConnectionManager;
import com.tallator.tbm.util.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BetService extends BaseService {

    /**
     * Volatile, so a thread that reads INSTANCE outside the lock sees a fully constructed object.
     */
    private static volatile BetService INSTANCE = null;

    /**
     * Every URL built by this class uses "apuestabebasket" as its controller segment.
     */
    private BetService() {
        controller = "apuestabebasket";
    }

    /**
     * Refunds a stake into the cached budget. For example, money 200000 plus a bet value of 50000
     * gives 250000. This needs a league and my team in SessionData.
     */
    private void addBetValueToTeamMoney(Bet bet) {
        League league = SessionData.getInstance().getLeague();
        Team myTeam = league.getMyTeam();

        int oldMoney = myTeam.getMoney();
        int newMoney = oldMoney + bet.getValue();

        myTeam.setMoney(newMoney);
    }

    /**
     * The null check is repeated under the lock, so two threads that both pass the unlocked check
     * in getInstance still create only one instance.
     */
    private static synchronized void createInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BetService();
        }
    }

    /**
     * Once INSTANCE is set, the lock is skipped.
     */
    public static BetService getInstance() {
        if (INSTANCE == null) {
            createInstance();
        }

        return INSTANCE;
    }

    /**
     * Sends exactly five parameters in this order: type, subtype, value, my team id, and a player
     * base id or -1. It returns the Bet built by the server rather than the argument. It returns
     * null on failure, and exceptions (network, parsing, missing league) are only printed, with no
     * toast.
     */
    private Bet makeBet(Bet bet, Activity activity) {
        String url = createUrlForAction("creaapuesta");

        List<String> parameters = new ArrayList<>();
        int betType = bet.getType();

        parameters.add(String.valueOf(betType));
        parameters.add(String.valueOf(bet.getSubType()));
        parameters.add(String.valueOf(bet.getValue()));
        parameters.add(String.valueOf(SessionData.getInstance().getLeague().getMyTeam().getTeamId()));

        // Player bets need bet.getPlayer() to be non-null. Other types send -1 so that the
        // parameter count stays at five.
        if (betType == Bet.TYPE_BET_PLAYER) {
            parameters.add(String.valueOf(bet.getPlayer().getPlayerBaseId()));
        }
        else {
            parameters.add(String.valueOf(-1));
        }

        try {
            String jsonResponse = connectionManager.connectToServiceGet(url, parameters);
            // The anonymous TypeToken keeps the generic type, so Gson can build MakeBetResponse
            // inside BaseResponse.
            Type type = new TypeToken<BaseResponse<MakeBetResponse>>(){}.getType();
            BaseResponse<MakeBetResponse> response = ConnectionManager.gson.fromJson(jsonResponse, type);

            if (response != null) {
                if (response.getResult()) {
                    if (response.getData() != null) {
                        // The stake is deducted only after the server confirms and returns data,
                        // so a rejected bet leaves the budget unchanged.
                        subtractBetValueToTeamMoney(bet);
                        return response.getData().getBet();
                    }
                    else {
                        // The server reported success but sent no data, so a generic error is
                        // shown.
                        Util.showToastInBackground(activity, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
                    }
                }
                else {
                    // The message from the server is shown to the user.
                    Util.showToastInBackground(activity, response.getMsg());
                }
            }
            else {
                Util.showToastInBackground(activity, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sends type, subtype and value, then two ids chosen by type. A team challenge sends my team
     * id and the challenged team id. A player challenge sends the player id and the challenged
     * player id (getPlayerId, not the base id used in makeBet). Any other type sends only three
     * parameters. No money is deducted here; acceptChallenge deducts the stake when a challenge is
     * accepted.
     */
    private Bet makeChallenge(Bet bet, Activity activity) {
        String url = createUrlForAction("creareto");

        List<String> parameters = new ArrayList<>();
        int betType = bet.getType();

        parameters.add(String.valueOf(betType));
        parameters.add(String.valueOf(bet.getSubType()));
        parameters.add(String.valueOf(bet.getValue()));

        if (betType == Bet.TYPE_CHALLENGE_TEAM)   {
            parameters.add(String.valueOf(SessionData.getInstance().getLeague().getMyTeam().getTeamId()));
            parameters.add(String.valueOf(bet.getChallengedTeam().getTeamId()));
        }
        else if (betType == Bet.TYPE_CHALLENGE_PLAYER)  {
            parameters.add(String.valueOf(bet.getPlayer().getPlayerId()));
            parameters.add(String.valueOf(bet.getChallengedPlayer().getPlayerId()));
        }

        try {
            String jsonResponse = connectionManager.connectToServiceGet(url, parameters);
            Type type = new TypeToken<BaseResponse<MakeBetResponse>>(){}.getType();
            BaseResponse<MakeBetResponse> response = ConnectionManager.gson.fromJson(jsonResponse, type);

            if (response != null) {
                if (response.getResult()) {
                    if (response.getData() != null) {
                        return response.getData().getBet();
                    }
                    else {
                        Util.showToastInBackground(activity, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
                    }
                }
                else {
                    Util.showToastInBackground(activity, response.getMsg());
                }
            }
            else {
                Util.showToastInBackground(activity, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Takes a confirmed stake from the cached budget. For example, 200000 minus 50000 gives
     * 150000.
     */
    private void subtractBetValueToTeamMoney(Bet bet) {
        League league = SessionData.getInstance().getLeague();
        Team myTeam = league.getMyTeam();

        int oldMoney = myTeam.getMoney();
        int newMoney = oldMoney - bet.getValue();

        myTeam.setMoney(newMoney);
    }

    /**
     * Sends only the bet id. The reply is parsed as a raw BaseResponse with no data, and on
     * success the stake comes out of my team's cached money.
     */
    public boolean acceptChallenge(Bet bet, Activity activity) {
        String url = createUrlForAction("aceptarapuesta");

        List<String> parameters = new ArrayList<>();

        parameters.add(String.valueOf(bet.getBetId()));

        try {
            String jsonResponse = connectionManager.connectToServiceGet(url, parameters);
            // A raw BaseResponse is enough here because only the result flag and the message are
            // read.
            Type type = new TypeToken<BaseResponse>(){}.getType();
            BaseResponse response = ConnectionManager.gson.fromJson(jsonResponse, type);

            if (response != null) {
                if (response.getResult()) {
                    subtractBetValueToTeamMoney(bet);
                    return true;
                }
                else {
                    Util.showToastInBackground(activity, response.getMsg());
                }
            }
            else {
                Util.showToastInBackground(activity, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * On success, the stake is refunded only when isBetType() is true. This mirrors makeBet, the
     * only creation path that deducts money; cancelling a challenge leaves the budget alone.
     */
    public boolean cancelBet(Bet bet, Activity activity) {
        String url = createUrlForAction("cancelarapuesta");

        List<String> parameters = new ArrayList<>();

        parameters.add(String.valueOf(bet.getBetId()));

        try {
            String jsonResponse = connectionManager.connectToServiceGet(url, parameters);
            Type type = new TypeToken<BaseResponse>(){}.getType();
            BaseResponse response = ConnectionManager.gson.fromJson(jsonResponse, type);

            if (response != null) {
                if (response.getResult()) {
                    if(bet.isBetType()) {
                        addBetValueToTeamMoney(bet);
                    }
                    return true;
                }
                else {
                    Util.showToastInBackground(activity, response.getMsg());
                }
            }
            else {
                Util.showToastInBackground(activity, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Sends no parameters and returns the list of available bet types exactly as parsed from data.
     * The new empty list is returned only on failure.
     */
    public List<Bet> getBets(Activity activity) {
        ArrayList<Bet> bets = new ArrayList<>();

        String url = createUrlForAction("listatiposapuesta");

        try {
            String jsonResponse = connectionManager.connectToServiceGet(url, null);
            Type type = new TypeToken<BaseResponse<GetBetsResponse>>(){}.getType();
            BaseResponse<GetBetsResponse> response = ConnectionManager.gson.fromJson(jsonResponse, type);

            if (response != null) {
                if (response.getResult()) {
                    if (response.getData() != null) {
                        return response.getData().getBets();
                    }
                    else {
                        Util.showToastInBackground(activity, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
                    }
                }
                else {
                    Util.showToastInBackground(activity, response.getMsg());
                }
            }
            else {
                Util.showToastInBackground(activity, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return bets;
    }

    /**
     * Sends my team id. If SessionData has no league, no request is made, no toast appears and the
     * empty list is returned.
     */
    public List<Bet> getBetsHistoric(Activity activity) {
        ArrayList<Bet> bets = new ArrayList<>();

        String url = createUrlForAction("listaapuestasequipo");

        try {
            League league = SessionData.getInstance().getLeague();

            if (league != null) {
                List<String> parameters = new ArrayList<>();

                parameters.add(String.valueOf(league.getMyTeam().getTeamId()));

                String jsonResponse = connectionManager.connectToServiceGet(url, parameters);
                Type type = new TypeToken<BaseResponse<GetBetsHistoricResponse>>(){}.getType();
                BaseResponse<GetBetsHistoricResponse> response = ConnectionManager.gson.fromJson(jsonResponse, type);

                if (response != null) {
                    if (response.getResult()) {
                        if (response.getData() != null) {
                            return response.getData().getBets();
                        }
                        else {
                            Util.showToastInBackground(activity, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
                        }
                    }
                    else {
                        Util.showToastInBackground(activity, response.getMsg());
                    }
                }
                else {
                    Util.showToastInBackground(activity, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return bets;
    }

    /**
     * The two bet types share makeBet and the two challenge types share makeChallenge. A type
     * outside these four returns null without any request or toast.
     */
    public Bet makeBetOrChallenge(Bet bet, Activity activity) {
        Bet madeBet = null;

        switch (bet.getType()) {
            case Bet.TYPE_BET_TEAM: {
                madeBet = makeBet(bet, activity);
                break;
            }
            case Bet.TYPE_BET_PLAYER: {
                madeBet = makeBet(bet, activity);
                break;
            }
            case Bet.TYPE_CHALLENGE_TEAM: {
                madeBet = makeChallenge(bet, activity);
                break;
            }
            case Bet.TYPE_CHALLENGE_PLAYER: {
                madeBet = makeChallenge(bet, activity);
                break;
            }
        }

        return madeBet;
    }

    /**
     * Sends the bet id. A successful rejection changes no cached money.
     */
    public boolean rejectChallenge(Bet bet, Activity activity) {
        String url = createUrlForAction("rechazarapuesta");

        List<String> parameters = new ArrayList<>();

        parameters.add(String.valueOf(bet.getBetId()));

        try {
            String jsonResponse = connectionManager.connectToServiceGet(url, parameters);
            Type type = new TypeToken<BaseResponse>(){}.getType();
            BaseResponse response = ConnectionManager.gson.fromJson(jsonResponse, type);

            if (response != null) {
                if (response.getResult()) {
                    return true;
                }
                else {
                    Util.showToastInBackground(activity, response.getMsg());
                }
            }
            else {
                Util.showToastInBackground(activity, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
