/*
 * Lists bets loaded from BetService and lets the user fill in a new bet through context menus on
 * the row's player, rival team, own player and rival player fields. onCreateView seeds the player
 * and rival caches from SessionData, attaches a BetsAdapter that reports back through the
 * BetsListener callback, and starts the bets load. A menu whose cache is empty starts a background
 * fetch, and a non-empty result fills the cache and reopens that menu. makeBet posts the bet on
 * another task that, on success, clears the rival selection and resets the adapter. Every task
 * shows the shared loading overlay before it runs and hides it after, and onStop cancels them.
 */
package com.tallator.tbm.bets;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.components.LoadingAnimation;
import com.tallator.tbm.data.Bet;
import com.tallator.tbm.data.ClassificationItem;
import com.tallator.tbm.data.League;
import com.tallator.tbm.data.Player;
import com.tallator.tbm.data.Team;
import com.tallator.tbm.service.bet.BetService;
import com.tallator.tbm.service.player.PlayerService;
import com.tallator.tbm.service.team.TeamService;
import com.tallator.tbm.util.BaseFragment;
import com.tallator.tbm.util.Util;
import com.tallator.tbm.util.analytics.AnalyticsConstants;
import com.tallator.tbm.util.analytics.AnalyticsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The four lists are the menu choices. A picked menu item is matched back to its object only by
 * its title, so these lists must still hold the same entries when the selection arrives.
 */
public class BetsFragment extends BaseFragment implements BetsListener {

    private List<Player> allPlayers = new ArrayList<>();
    private List<ClassificationItem> challengedTeams = new ArrayList<>();
    private List<Player> myPlayers = new ArrayList<>();
    private List<Player> challengedPlayers = new ArrayList<>();
    private ListView listBets;
    private BetsAdapter adapter;
    private GetBetsServiceTask getBetsServiceTask;
    private GetAllPlayersServiceTask getAllPlayersServiceTask;
    private GetMyPlayersServiceTask getMyPlayersServiceTask;
    private GetChallengedPlayersServiceTask getChallengedPlayersServiceTask;
    private MakeBetServiceTask makeBetServiceTask;
    /**
     * Group ids for menu.add. The item id passed with them is the clicked view's id, and
     * onContextItemSelected routes on that id, not on the group.
     */
    private static final int MENU_PLAYER = 1;
    private static final int MENU_CHALLENGED_TEAM = 2;
    private static final int MENU_MY_PLAYER = 3;
    private static final int MENU_CHALLENGED_PLAYER = 4;
    /**
     * Set by selectChallengedTeam and cleared after a successful bet. The rival player menu is
     * refused while it is null, and its value is the team whose players are fetched.
     */
    private Team challengedTeamSelected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bets, container, false);
        initializeLists();
        // Must run before configureAdapter, which sets the adapter on listBets.
        retrieveComponents(view);
        configureAdapter();
        // The bets load runs on each view creation; onStart only repeats it after an interrupted
        // load.
        getBetsFromService();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A bets load cancelled by onStop starts again when the fragment comes back.
        if(getBetsServiceTask != null && getBetsServiceTask.isCancelled()) getBetsFromService();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping cancels every pending task so no callback touches the fragment while it is not
        // visible.
        stopTasks();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(menu, view, contextMenuInfo);
        // The clicked view's id selects which cache fills the menu. Ids not listed here leave the
        // menu as the superclass built it.
        switch(view.getId()){
            case R.id.row_bet_txtPlayer:
                addAllPlayers(menu, view);
                break;
            case R.id.row_bet_txtChallengedTeam:
                addChallengedTeams(menu, view);
                break;
            case R.id.row_bet_txtMyPlayer:
                addMyPlayers(menu, view);
                break;
            case R.id.row_bet_txtChallengedPlayer:
                addChallengedPlayers(menu, view);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Each menu item carries the id of the view it was opened on, so a choice reaches the
        // select method for that same field. Returning true marks the selection as handled.
        switch (item.getItemId()){
            case R.id.row_bet_txtPlayer:
                selectPlayer(item);
                break;
            case R.id.row_bet_txtChallengedTeam:
                selectChallengedTeam(item);
                break;
            case R.id.row_bet_txtMyPlayer:
                selectMyPlayer(item);
                break;
            case R.id.row_bet_txtChallengedPlayer:
                selectChallengedPlayer(item);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void makeBet(Bet bet) {
        // BetsListener callback. The bet object comes in already built by the caller; this
        // fragment only submits it.
        makeBetService(bet);
    }

    private void initializeLists(){
        // With no session favorites the list stays empty, so the first player menu starts a fetch
        // instead.
        if(SessionData.getInstance().getFavoritePlayers() != null) allPlayers = SessionData.getInstance().getFavoritePlayers();
        League league = SessionData.getInstance().getLeague();
        // The league is read without a null check, so SessionData must already hold one. With no
        // rivals the team menu is simply empty, as addChallengedTeams never fetches.
        if(league.getRivals() != null) challengedTeams = league.getRivals();
    }

    private void retrieveComponents(View view){
        listBets = (ListView) view.findViewById(R.id.bets_listBets);
    }

    /**
     * An empty list leaves this menu empty and starts a fetch; the fetch task reopens the menu on
     * the same view once players arrive. A null or empty fetch result does not reopen it.
     */
    private void addAllPlayers(ContextMenu menu, View view){
        // When the list is empty the menu is left empty and a fetch starts. The fetch task reopens
        // the menu on the same view once players arrive; a null or empty result does not reopen
        // it.
        if(allPlayers != null && !allPlayers.isEmpty()){
            for(int i = 0; i < allPlayers.size(); i++){
                menu.add(MENU_PLAYER, view.getId(), 0, allPlayers.get(i).getName());
            }
        } else getAllPlayersFromService(view);
    }

    private void addChallengedTeams(ContextMenu menu, View view){
        for(int i = 0; i < challengedTeams.size(); i++){
            // Only the team name goes into the menu, and selectChallengedTeam finds the team again
            // by that name.
            menu.add(MENU_CHALLENGED_TEAM, view.getId(), 0, challengedTeams.get(i).getTeam().getName());
        }
    }

    private void addMyPlayers(ContextMenu menu, View view){
        if(myPlayers != null && !myPlayers.isEmpty()){
            for(int i = 0; i < myPlayers.size(); i++){
                menu.add(MENU_MY_PLAYER, view.getId(), 0, myPlayers.get(i).getName());
            }
        } else getMyPlayersFromService(view);
    }

    private void addChallengedPlayers(ContextMenu menu, View view){
        // A rival team must be chosen first. Since selecting a team clears challengedPlayers, the
        // first open after each team change fetches that team's players.
        if(challengedTeamSelected != null){
            if(challengedPlayers.isEmpty()) getChallengedPlayersFromService(view);
            else {
                for(int i = 0; i < challengedPlayers.size(); i++){
                    menu.add(MENU_CHALLENGED_PLAYER, view.getId(), 0, challengedPlayers.get(i).getName());
                }
            }
        } else Util.showToast(R.string.BETS_MAKE_BET_ERROR_NO_TEAM_CHALLENGED);
    }

    private void selectPlayer(MenuItem item){
        // Lookup by title, so two players with the same name cannot be told apart here.
        Player player = Util.getPlayerByName(item.getTitle().toString(), allPlayers);
        adapter.updatePlayer(player);
    }

    private void selectChallengedTeam(MenuItem item){
        Team team = Util.getTeamByName(item.getTitle().toString(), challengedTeams);
        challengedTeamSelected = team;
        // Clearing the cache and the adapter's rival player keeps a player of the previous rival
        // from staying selected or listed under the new team.
        challengedPlayers.clear();
        adapter.updateChallengedTeam(team);
        adapter.updateChallengedPlayer(null);
    }

    private void selectMyPlayer(MenuItem item){
        Player player = Util.getPlayerByName(item.getTitle().toString(), myPlayers);
        adapter.updateMyPlayer(player);
    }

    private void selectChallengedPlayer(MenuItem item){
        Player player = Util.getPlayerByName(item.getTitle().toString(), challengedPlayers);
        adapter.updateChallengedPlayer(player);
    }

    private void configureAdapter(){
        adapter = new BetsAdapter(this);
        listBets.setAdapter(adapter);
    }

    private void getBetsFromService(){
        // Offline, no task is created, so onStart's retry does not fire for this case either.
        if(!Util.isOnline()) Toast.makeText(getActivity(), getString(R.string.UTIL_OFFLINE), Toast.LENGTH_SHORT).show();
        else {
            getBetsServiceTask = new GetBetsServiceTask();
            getBetsServiceTask.execute();
        }
    }

    private void getAllPlayersFromService(View view){
        // Offline leaves the menu empty and shows a message; opening the menu again retries.
        if(!Util.isOnline()) Util.showOfflineMessage();
        else {
            getAllPlayersServiceTask = new GetAllPlayersServiceTask(view);
            getAllPlayersServiceTask.execute();
        }
    }

    private void getChallengedPlayersFromService(View view){
        if(!Util.isOnline()) Util.showOfflineMessage();
        else {
            getChallengedPlayersServiceTask = new GetChallengedPlayersServiceTask(view);
            getChallengedPlayersServiceTask.execute(challengedTeamSelected);
        }
    }

    private void getMyPlayersFromService(View view){
        if(!Util.isOnline()) Util.showOfflineMessage();
        else {
            getMyPlayersServiceTask = new GetMyPlayersServiceTask(view);
            getMyPlayersServiceTask.execute();
        }
    }

    private void makeBetService(Bet bet){
        if(!Util.isOnline()) Util.showOfflineMessage();
        else {
            makeBetServiceTask = new MakeBetServiceTask();
            makeBetServiceTask.execute(bet);
        }
    }

    /**
     * Called from onStop. cancel(true) stops onPostExecute from running on a task that has not
     * finished, so no callback reaches getActivity() or the adapter after the fragment stops; the
     * loading overlay that onPostExecute would hide is hidden here.
     */
    private void stopTasks(){
        // Only the bets task skips finished runs. A finished task that was never cancelled keeps
        // isCancelled false, so onStart does not reload bets that already arrived.
        if(getBetsServiceTask != null && getBetsServiceTask.getStatus() != AsyncTask.Status.FINISHED) getBetsServiceTask.cancel(true);
        if(getAllPlayersServiceTask != null) getAllPlayersServiceTask.cancel(true);
        if(getMyPlayersServiceTask != null) getMyPlayersServiceTask.cancel(true);
        if(getChallengedPlayersServiceTask != null) getChallengedPlayersServiceTask.cancel(true);
        if(makeBetServiceTask != null) makeBetServiceTask.cancel(true);
        // The overlay is hidden here because a cancelled task never reaches onPostExecute, where
        // it would otherwise be hidden.
        LoadingAnimation.getInstance().hide(getActivity().getWindow());
    }

    private class GetBetsServiceTask extends AsyncTask<Void, Void, List<Bet>>{

        @Override
        protected List<Bet> doInBackground(Void... params){
            // The activity is read on the worker thread; the service uses it as the context for
            // the request.
            return BetService.getInstance().getBets(getActivity());
        }

        @Override
        protected void onPostExecute(List<Bet> bets) {
            super.onPostExecute(bets);
            LoadingAnimation.getInstance().hide(getActivity().getWindow());
            // A null result keeps the rows already shown; an empty list clears them.
            if(bets != null){
                adapter.clear();
                adapter.addAll(bets);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingAnimation.getInstance().show(getActivity().getWindow());
        }
    }

    private class GetAllPlayersServiceTask extends AsyncTask<Void, Void, List<Player>>{

        /**
         * The view the menu was opened on, kept so the menu can be reopened on it after the fetch.
         */
        private View view;

        public GetAllPlayersServiceTask(View view){
            this.view = view;
        }

        @Override
        protected List<Player> doInBackground(Void... params){
            return PlayerService.getInstance().getAllPlayers(getActivity());
        }

        @Override
        protected void onPostExecute(List<Player> players) {
            super.onPostExecute(players);
            LoadingAnimation.getInstance().hide(getActivity().getWindow());
            // Reopening makes onCreateContextMenu run again, which now finds a non-empty cache and
            // lists the players instead of fetching.
            if(players != null && !players.isEmpty()){
                allPlayers.clear();
                allPlayers.addAll(players);
                getActivity().openContextMenu(view);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingAnimation.getInstance().show(getActivity().getWindow());
        }
    }

    private class GetMyPlayersServiceTask extends AsyncTask<Void, Void, List<Player>>{

        private View view;

        public GetMyPlayersServiceTask(View view){
            this.view = view;
        }

        @Override
        protected List<Player> doInBackground(Void... params){
            // My team is read from the session league on each fetch, not cached in the fragment.
            Team myTeam = SessionData.getInstance().getLeague().getMyTeam();
            return TeamService.getInstance().getPlayersInTeam(myTeam, getActivity());
        }

        @Override
        protected void onPostExecute(List<Player> players) {
            super.onPostExecute(players);
            LoadingAnimation.getInstance().hide(getActivity().getWindow());
            if(players != null && !players.isEmpty()){
                myPlayers.clear();
                myPlayers.addAll(players);
                getActivity().openContextMenu(view);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingAnimation.getInstance().show(getActivity().getWindow());
        }
    }

    private class GetChallengedPlayersServiceTask extends AsyncTask<Team, Void, List<Player>>{

        private View view;

        public GetChallengedPlayersServiceTask(View view){
            this.view = view;
        }

        @Override
        protected List<Player> doInBackground(Team... params){
            // The team comes from execute, so the fetch targets the rival that was selected when
            // it started.
            Team team = params[0];
            return TeamService.getInstance().getPlayersInTeam(team, getActivity());
        }

        @Override
        protected void onPostExecute(List<Player> players) {
            super.onPostExecute(players);
            LoadingAnimation.getInstance().hide(getActivity().getWindow());
            // Same pattern as the other fetches: only a non-empty result replaces the cache and
            // reopens the menu.
            if(players != null && !players.isEmpty()){
                challengedPlayers.clear();
                challengedPlayers.addAll(players);
                getActivity().openContextMenu(view);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingAnimation.getInstance().show(getActivity().getWindow());
        }
    }

    private class MakeBetServiceTask extends AsyncTask<Bet, Void, Bet>{

        private Bet betSelected;

        @Override
        protected Bet doInBackground(Bet... params){
            betSelected = params[0];
            // A null return is treated as failure by onPostExecute, which then shows nothing and
            // keeps the current selection.
            return BetService.getInstance().makeBetOrChallenge(betSelected, getActivity());
        }

        @Override
        protected void onPostExecute(Bet bet) {
            super.onPostExecute(bet);
            LoadingAnimation.getInstance().hide(getActivity().getWindow());
            // On success the rival team and its players are cleared and the adapter's bet is
            // reset, so the next bet starts blank and has to fetch again. The toolbar refresh
            // casts the host to BetsActivity, so this fragment only works inside that activity.
            if(bet != null){
                Toast.makeText(getActivity(), getString(R.string.BETS_MAKE_BET_RESPONSE), Toast.LENGTH_SHORT).show();
                sendAnalytics(bet.getType());
                challengedPlayers.clear();
                challengedTeamSelected = null;
                adapter.resetBet();
                adapter.notifyDataSetChanged();
                ((BetsActivity) getActivity()).setMoneyInToolbar();
            }
        }

        private void sendAnalytics(int betType){
            // Each known bet type sends its own analytics event; any other type sends none.
            switch(betType){
                case Bet.TYPE_BET_TEAM:
                    AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_BETS_BET_TEAM);
                    break;
                case Bet.TYPE_BET_PLAYER:
                    AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_BETS_BET_PLAYER);
                    break;
                case Bet.TYPE_CHALLENGE_TEAM:
                    AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_BETS_CHALLENGE_TEAM);
                    break;
                case Bet.TYPE_CHALLENGE_PLAYER:
                    AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_BETS_CHALLENGE_PLAYER);
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The overlay shown here is hidden either in onPostExecute or by stopTasks if the task
            // is cancelled.
            LoadingAnimation.getInstance().show(getActivity().getWindow());
        }
    }
}
