package com.tallator.tbm.team;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.components.BadgesView;
import com.tallator.tbm.components.HelpShowcase;
import com.tallator.tbm.components.LoadingAnimation;
import com.tallator.tbm.components.MyToolbar;
import com.tallator.tbm.data.Player;
import com.tallator.tbm.data.Team;
import com.tallator.tbm.service.team.TeamService;
import com.tallator.tbm.service.team.WorkoutService;
import com.tallator.tbm.util.IapBaseActivity;
import com.tallator.tbm.util.InterstitialManager;
import com.tallator.tbm.util.Util;
import com.tallator.tbm.util.analytics.AnalyticsConstants;
import com.tallator.tbm.util.analytics.AnalyticsManager;
import com.tallator.tbm.util.inapp_purchase.IabManager;

import java.util.List;

/**
 * A team's screen, opened with the team in TeamIntentFactory.EXTRA_TEAM: its squad and, for the
 * user's own team, the blackboard where the starters and the tactic are set.
 */
public class TeamActivity extends IapBaseActivity
{
    private static final String TEAM_PLAYERS_FRAGMENT_TAG = "TeamPlayersFragment";
    private static final String TEAM_BLACKBOARD_FRAGMENT_TAG = "TeamBlackboardFragment";

    private Team team;
    private List<Player> players;
    private boolean unsavedChangesInBlackboard = false;

    private TeamPlayersFragment teamPlayersFragment;
    private TeamBlackboardFragment teamBlackboardFragment;

    private MyToolbar myToolbar;
    private TextView btnPlayers;
    private TextView btnBlackboard;
    private View btnPlayersIndicator;
    private View btnBlackboardIndicator;
    private BadgesView badgesView;
    private AdView adView;

    private HelpShowcase helpDialog;
    private PlayersInTeamTask playersInTeamTask;
    private WorkoutTask workoutTask;
    private InterstitialTask interstitialTask;

    private boolean isMyTeam()
    {
        return team.getTeamId() == SessionData.getInstance().getLeague().getMyTeam().getTeamId();
    }

    private boolean helpIsShown()
    {
        return helpDialog!=null && helpDialog.isShowing();
    }

    private void retrieveComponents()
    {
        myToolbar = (MyToolbar) findViewById(R.id.team_myToolbar);

        btnPlayers = (TextView) findViewById(R.id.team_btnPlayers);
        btnBlackboard = (TextView) findViewById(R.id.team_btnBlackboard);
        btnPlayersIndicator = findViewById(R.id.team_btnPlayersIndicator);
        btnBlackboardIndicator = findViewById(R.id.team_btnBlackboardIndicator);

        badgesView = (BadgesView) findViewById(R.id.team_badgesView);
        adView = (AdView) findViewById(R.id.team_adView);
    }

    private void setEvents()
    {
        btnPlayers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                selectPlayers();
            }
        });

        btnBlackboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                selectBlackboard();
            }
        });
    }

    private void configureToolbar()
    {
        myToolbar.setTitle(team.getName());
        myToolbar.setOnClickAddMoneyListener(new MyToolbar.OnAddMoneyClickListener() {
            @Override
            public void onClick()
            {
                initializeIabHelperAndOpenIapDialog("ingresar_dinero");
            }
        });

        setMoneyInToolbar();
    }

    private void setMoneyInToolbar()
    {
        myToolbar.setMoney(SessionData.getInstance().getLeague().getMyTeam().getMoneyString());
    }

    private void initializeBanner()
    {
        // With no-ads purchased the banner is hidden and no request is made.
        if (IabManager.isNoAdsPurchased()) {
            adView.setVisibility(View.GONE);
        } else {
            adView.loadAd(new AdRequest.Builder().build());
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode)
                {
                    super.onAdFailedToLoad(errorCode);
                    adView.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded()
                {
                    super.onAdLoaded();
                    AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_TEAM_AD_SHOWN);
                }

                @Override
                public void onAdOpened()
                {
                    super.onAdOpened();
                    AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_TEAM_AD_OPENED);
                }
            });
        }
    }

    private void selectPlayers()
    {
        TeamPlayersFragment f = (TeamPlayersFragment) getSupportFragmentManager().findFragmentByTag(TEAM_PLAYERS_FRAGMENT_TAG);
        if (f==null || f.isVisible()==false)
            showPlayersFragment();

        btnPlayersIndicator.setVisibility(View.VISIBLE);
        btnBlackboardIndicator.setVisibility(View.INVISIBLE);
    }

    private void selectBlackboard()
    {
        TeamBlackboardFragment f = (TeamBlackboardFragment) getSupportFragmentManager().findFragmentByTag(TEAM_BLACKBOARD_FRAGMENT_TAG);
        if (f==null || f.isVisible()==false)
            showBlackboardFragment();

        btnPlayersIndicator.setVisibility(View.INVISIBLE);
        btnBlackboardIndicator.setVisibility(View.VISIBLE);
    }

    private void showPlayersFragment()
    {
        teamPlayersFragment = (TeamPlayersFragment) getSupportFragmentManager().findFragmentByTag(TEAM_PLAYERS_FRAGMENT_TAG);
        if (teamPlayersFragment==null)
            teamPlayersFragment = new TeamPlayersFragment();

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.team_layoutContainer, teamPlayersFragment, TEAM_PLAYERS_FRAGMENT_TAG)
                .commitAllowingStateLoss();
        if (players!=null)
            teamPlayersFragment.setPlayers(players);
    }

    private void showBlackboardFragment()
    {
        teamBlackboardFragment = (TeamBlackboardFragment) getSupportFragmentManager().findFragmentByTag(TEAM_BLACKBOARD_FRAGMENT_TAG);
        if (teamBlackboardFragment==null)
            teamBlackboardFragment = new TeamBlackboardFragment();

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.team_layoutContainer, teamBlackboardFragment, TEAM_BLACKBOARD_FRAGMENT_TAG)
                .commitAllowingStateLoss();
        if (players!=null)
            teamBlackboardFragment.setPlayers(players);
        // A blackboard shown again holds no unconfirmed picks.
        unsavedChangesInBlackboard = false;
    }

    private void showPlayers(List<Player> players)
    {
        this.players = players;
        if (teamPlayersFragment!=null)
            teamPlayersFragment.setPlayers(players);
        // Picks not yet confirmed stay on the blackboard until they are confirmed.
        if (teamBlackboardFragment!=null && !unsavedChangesInBlackboard)
            teamBlackboardFragment.setPlayers(players);
    }

    private void offerTeamPurchases()
    {
        // Automatic prompts: the dialog's own counter decides whether they show.
        initializeIabHelperAndOpenIapDialog(isMyTeam() ? "sexto_hombre" : "titulares_rivales_una_liga", false);
    }

    private void showHelpDialogOpponentTeamIfNecessary()
    {
        helpDialog = new HelpShowcase(52, R.id.team_btnPlayers, this, null);
        helpDialog.show();
    }

    public void setUnsavedChangesInBlackboard(boolean unsavedChangesInBlackboard)
    {
        this.unsavedChangesInBlackboard = unsavedChangesInBlackboard;
    }

    public void showHelpDialogMyTeamIfNecessary()
    {
        helpDialog = new HelpShowcase(50, R.id.team_btnPlayers, this, new HelpShowcase.OnCloseListener() {
            @Override
            public void onClose()
            {
                helpDialog = new HelpShowcase(51, R.id.toolbar_layoutMoney, TeamActivity.this, null);
                helpDialog.show();
            }
        });
        helpDialog.show();
    }

    public void showWorkoutDialog()
    {
        new AlertDialog.Builder(this)
                .setMessage(R.string.TEAM_HELP_WORKOUT_MESSAGE)
                .setPositiveButton(R.string.UTIL_YES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (!Util.isOnline()) {
                            Util.showOfflineMessage();
                        } else {
                            workoutTask = new WorkoutTask();
                            workoutTask.execute();
                        }
                    }
                })
                .setNegativeButton(R.string.UTIL_NO, null)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team);

        team = (Team) getIntent().getSerializableExtra(TeamIntentFactory.EXTRA_TEAM);

        retrieveComponents();
        setEvents();
        configureToolbar();
        badgesView.setTeam(team);
        initializeBanner();

        // The team opens on its squad. Only the user's own team has a blackboard tab: its help
        // chain shows the first time the tab is opened, and ends with the help for my team.
        selectPlayers();
        if (!isMyTeam()) {
            btnBlackboard.setVisibility(View.GONE);
            btnBlackboardIndicator.setVisibility(View.GONE);
            showHelpDialogOpponentTeamIfNecessary();
        }

        interstitialTask = new InterstitialTask();
        interstitialTask.execute();
        offerTeamPurchases();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Reloaded on every visit, so a sale or a release made from a player's card shows here.
        if (!Util.isOnline()) {
            Util.showOfflineMessage();
        } else {
            playersInTeamTask = new PlayersInTeamTask();
            playersInTeamTask.execute();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if (playersInTeamTask != null)
            playersInTeamTask.cancel(true);
        if (workoutTask != null)
            workoutTask.cancel(true);
        if (interstitialTask != null)
            interstitialTask.cancel(true);
        // A cancelled task skips onPostExecute, so the loading overlay it would hide goes here.
        LoadingAnimation.getInstance().hide(getWindow());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                finish();
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed()
    {
        // While a help showcase is up, back does nothing here.
        if (!helpIsShown())
            finish();
    }

    @Override
    public boolean isTrackeable()
    {
        return false;
    }

    @Override
    public void doActionsAfterPurchase()
    {
        super.doActionsAfterPurchase();

        if ("ingresar_dinero".equals(getSkuId()))
        {
            setMoneyInToolbar();
        }
    }

    private class PlayersInTeamTask extends AsyncTask<Void, Void, List<Player>>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            LoadingAnimation.getInstance().show(getWindow());
        }

        @Override
        protected List<Player> doInBackground(Void... params)
        {
            return TeamService.getInstance().getPlayersInTeam(team, TeamActivity.this);
        }

        @Override
        protected void onPostExecute(List<Player> result)
        {
            super.onPostExecute(result);
            LoadingAnimation.getInstance().hide(getWindow());
            showPlayers(result);
            setMoneyInToolbar();
        }
    }

    private class WorkoutTask extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            LoadingAnimation.getInstance().show(getWindow());
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            return WorkoutService.getInstance().startWorkout(TeamActivity.this);
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            LoadingAnimation.getInstance().hide(getWindow());
            if (result)
            {
                AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_TEAM_WORKOUT_COMPLETE);
                Util.showToast(R.string.TEAM_WORKOUT_DONE);
                // WorkoutService counted the workout in the session's players.
                showPlayers(SessionData.getInstance().getPlayers());
            }
        }
    }

    /**
     * Defers the interstitial until onCreate has returned.
     */
    private class InterstitialTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            InterstitialManager.getInstance().showIfNecessary(InterstitialManager.TEAM);
        }
    }
}
