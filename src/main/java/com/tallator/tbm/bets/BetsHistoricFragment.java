/*
 * Shows the user's bet and challenge history in a list and lets the user accept, reject or cancel
 * entries. onCreateView binds the ListView to an adapter over the shared betsHistoric list, then
 * starts a background load. Each server call runs in its own AsyncTask, which shows a loading
 * overlay first. On success, the task refills the list or changes the selected Bet's status in
 * place, then redraws the list. Row buttons go through an online check before any task starts.
 * Accepting or cancelling also refreshes the money shown in the host BetsActivity toolbar.
 */
package com.tallator.tbm.bets;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.components.LoadingAnimation;
import com.tallator.tbm.data.Bet;
import com.tallator.tbm.data.Player;
import com.tallator.tbm.data.Team;
import com.tallator.tbm.service.bet.BetService;
import com.tallator.tbm.util.BaseFragment;
import com.tallator.tbm.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BetsHistoricFragment extends BaseFragment {

    /**
     * Kept after the load ends so that onStart can tell whether stopTasks interrupted it and
     * stopTasks can cancel it.
     */
    private GetBetsHistoricServiceTask getBetsHistoricServiceTask;
    private CancelBetOrChallengeServiceTask cancelBetOrChallengeServiceTask;
    private AcceptChallengeServiceTask acceptChallengeServiceTask;
    private RejectChallengeServiceTask rejectChallengeServiceTask;
    private BetsHistoricAdapter adapter;
    /**
     * Backing list shared by the adapter, its superclass and the load task. It is only ever
     * cleared and refilled, never replaced, because replacing the object would leave the adapter
     * showing the old list.
     */
    private List<Bet> betsHistoric = new ArrayList<>();
    //Components
    private ListView listBets;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bets_historic, container, false);
        // Order matters: configureAdapter needs listBets, and the load must start after the
        // adapter exists because its onPostExecute calls adapter.notifyDataSetChanged.
        retrieveComponents(view);
        configureAdapter();
        getBetsHistoricFromService();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A history load cancelled by onStop starts again when the fragment comes back.
        if (getBetsHistoricServiceTask != null && getBetsHistoricServiceTask.isCancelled())
            getBetsHistoricFromService();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops pending service calls once the fragment is no longer visible. Cancelled AsyncTasks
        // do not deliver to onPostExecute, so stopTasks hides the loading overlay itself.
        stopTasks();
    }
    //---------------------------------------------------------------------------------------------


    private void retrieveComponents(View view) {
        listBets = (ListView) view.findViewById(R.id.bets_historic_listBets);
    }

    private void configureAdapter() {
        adapter = new BetsHistoricAdapter(getActivity());
        listBets.setAdapter(adapter);
    }

    /**
     * When offline, the field keeps its previous task, so a load that was cancelled earlier stays
     * cancelled and onStart tries again the next time the fragment starts.
     */
    private void getBetsHistoricFromService() {
        if (!Util.isOnline())
            Util.showOfflineMessage();
        else {
            getBetsHistoricServiceTask = new GetBetsHistoricServiceTask();
            getBetsHistoricServiceTask.execute();
        }
    }

    /**
     * A fresh task is built for each call because an AsyncTask instance can execute only once; the
     * field holds the latest one so stopTasks can cancel it.
     */
    private void acceptChallenge(Bet betSelected) {
        if (!Util.isOnline())
            Util.showOfflineMessage();
        else {
            acceptChallengeServiceTask = new AcceptChallengeServiceTask();
            acceptChallengeServiceTask.execute(betSelected);
        }
    }

    private void rejectChallenge(Bet betSelected) {
        if (!Util.isOnline())
            Util.showOfflineMessage();
        else {
            rejectChallengeServiceTask = new RejectChallengeServiceTask();
            rejectChallengeServiceTask.execute(betSelected);
        }
    }

    private void cancelBetOrChallenge(Bet betSelected) {
        if (!Util.isOnline())
            Util.showOfflineMessage();
        else  {
            cancelBetOrChallengeServiceTask = new CancelBetOrChallengeServiceTask();
            cancelBetOrChallengeServiceTask.execute(betSelected);
        }
    }

    private void stopTasks() {
        // The history task is cancelled only while unfinished, so onStart's isCancelled check is
        // true only for a load cut off midway, and a completed load is not repeated. The other
        // three tasks are cancelled without a status check; cancelling a finished AsyncTask has no
        // effect.
        if (getBetsHistoricServiceTask != null && getBetsHistoricServiceTask.getStatus() != AsyncTask.Status.FINISHED)
            getBetsHistoricServiceTask.cancel(true);
        
        if (cancelBetOrChallengeServiceTask != null)
            cancelBetOrChallengeServiceTask.cancel(true);

        if (acceptChallengeServiceTask != null)
            acceptChallengeServiceTask.cancel(true);

        if (rejectChallengeServiceTask != null)
            rejectChallengeServiceTask.cancel(true);

        // Relies on the fragment still having its activity, which holds during onStop.
        LoadingAnimation.getInstance().hide(getActivity().getWindow());
    }
    //---------------------------------------------------------------------------------------------


    private class BetsHistoricAdapter extends ArrayAdapter<Bet> {

        /**
         * Caches a row's child views in the row's tag so a recycled row skips the findViewById
         * lookups.
         */
        private class ViewHolder {
            TextView txtTitle;
            TextView txtValues;
            TextView txtDate;
            TextView txtStatus;
            LinearLayout layoutPlayer;
            TextView txtBetPlayer;
            LinearLayout layoutChallengedTeam;
            TextView txtTeam;
            TextView txtChallengedTeam;
            LinearLayout layoutChallengedPlayer;
            TextView txtPlayer;
            TextView txtChallengedPlayer;
            LinearLayout layoutChallengeResponse;
            FrameLayout btnAccept;
            FrameLayout btnReject;
            Button btnCancel;
        }
        //-----------------------------------------------------------------------------------------

        private Activity context;
        /**
         * Formats bet dates as day/month/four-digit year in the default locale; one instance is
         * reused for every row.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

        BetsHistoricAdapter(Activity context) {
            // Handing betsHistoric to the superclass makes the ArrayAdapter and this class read
            // the same list.
            super(context, R.layout.row_bet_historic, betsHistoric);
            this.context = context;
        }

        @Override
        public int getCount() {
            // The count comes straight from the shared list, so it changes as soon as the load
            // task refills it.
            return betsHistoric.size();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;

            // A null view means there is no row to recycle: inflate one and attach a new holder.
            // Otherwise, reuse the holder stored in the tag.
            if (view == null) {
                view = context.getLayoutInflater().inflate(R.layout.row_bet_historic, parent, false);
                holder = new ViewHolder();
                retrieveComponents(view, holder);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Every bind rewrites all text and visibility, because a recycled row still shows
            // whatever the previous bet set.
            configureRow(position, holder);
            return view;
        }
        //-----------------------------------------------------------------------------------------


        private void retrieveComponents(View view, ViewHolder holder) {
            holder.txtTitle = view.findViewById(R.id.row_bet_historic_txtTitle);
            holder.txtDate = view.findViewById(R.id.row_bet_historic_txtDate);
            holder.txtValues = view.findViewById(R.id.row_bet_historic_txtValues);
            holder.txtStatus = view.findViewById(R.id.row_bet_historic_txtStatus);
            holder.layoutPlayer = view.findViewById(R.id.row_bet_historic_layoutPlayer);
            holder.txtBetPlayer = view.findViewById(R.id.row_bet_historic_txtBetPlayer);
            holder.layoutChallengedTeam = view.findViewById(R.id.row_bet_historic_layoutChallengedTeam);
            holder.txtTeam = view.findViewById(R.id.row_bet_historic_txtTeam);
            holder.txtChallengedTeam = view.findViewById(R.id.row_bet_historic_txtChallengedTeam);
            holder.layoutChallengedPlayer = view.findViewById(R.id.row_bet_historic_layoutChallengedPlayer);
            holder.txtPlayer = view.findViewById(R.id.row_bet_historic_txtPlayer);
            holder.txtChallengedPlayer = view.findViewById(R.id.row_bet_historic_txtChallengedPlayer);
            holder.layoutChallengeResponse = view.findViewById(R.id.row_bet_historic_layoutChallengeResponse);
            holder.btnAccept = view.findViewById(R.id.row_bet_historic_btnAccept);
            holder.btnReject = view.findViewById(R.id.row_bet_historic_btnReject);
            holder.btnCancel = view.findViewById(R.id.row_bet_historic_btnCancel);
        }

        private void configureRow(final int position, ViewHolder viewHolder) {
            fillData(position, viewHolder);
            setEvents(position, viewHolder);
        }

        private void fillData(int position, ViewHolder viewHolder) {
            // Position indexes the shared list, which matches getCount.
            Bet betHistoric = betsHistoric.get(position);

            fillBetNameAndDate(betHistoric, viewHolder);
            fillBetValues(betHistoric, viewHolder);
            fillBetStatus(betHistoric, viewHolder);
            fillBetPlayer(betHistoric, viewHolder);
            // The team step must run before the player step. For a player-challenge bet,
            // fillBetChallengeTeam hides layoutChallengedTeam because the type is not a team
            // challenge, and fillBetChallengePlayer then shows it again.
            fillBetChallengeTeam(betHistoric, viewHolder);
            fillBetChallengePlayer(betHistoric, viewHolder);
            manageChallengeResponseVisibility(betHistoric, viewHolder);
            manageCancelBetVisibility(betHistoric, viewHolder);
        }


        /**
         * Listeners are set again on every bind, capturing the current position. A recycled row's
         * buttons therefore act on the bet it now shows, looked up in the list when clicked.
         */
        private void setEvents(final int position, ViewHolder viewHolder) {
            viewHolder.btnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    acceptChallenge(betsHistoric.get(position));
                }
            });

            viewHolder.btnReject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rejectChallenge(betsHistoric.get(position));
                }
            });

            viewHolder.btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelBetOrChallenge(betsHistoric.get(position));
                }
            });
        }

        private void fillBetNameAndDate(Bet betHistoric, ViewHolder viewHolder) {
            String name = betHistoric.getName();
            String optionTextSelected = betHistoric.getOptionTextSelected();
            String title;
            // The option text is merged through the BETS_NAME_WITH_OPTION_TEXT format only when it
            // is non-null and non-empty; otherwise the title is the bare name.
            if (optionTextSelected != null && !optionTextSelected.isEmpty()) {
                title = context.getString(R.string.BETS_NAME_WITH_OPTION_TEXT, name, optionTextSelected);
            } else {
                title = name;
            }
            viewHolder.txtTitle.setText(title);
            // The bet date must be non-null for the formatter.
            viewHolder.txtDate.setText(dateFormat.format(betHistoric.getDate()));
        }

        private void fillBetValues(Bet betHistoric, ViewHolder viewHolder) {
            String value = Util.showCurrencyValue(betHistoric.getValue());
            // The earning factor is shown in its plain string form, while the stake and earning go
            // through the currency formatter.
            String earningFactor = betHistoric.getEarningFactor() + "";
            String earning = Util.showCurrencyValue(betHistoric.getEarning());
            String betValues = context.getString(R.string.BETS_VALUES, value, earningFactor, earning);
            viewHolder.txtValues.setText(betValues);
        }

        private void fillBetStatus(Bet betHistoric, ViewHolder viewHolder) {
            // Colours are resolved from resources on every bind.
            int whiteColor = getResources().getColor(R.color.white_50_alpha);
            int redColor = getResources().getColor(R.color.red);
            int greenColor = getResources().getColor(R.color.green);

            String status = betHistoric.getStatus();
            String statusString = betHistoric.getStatusString();
            viewHolder.txtStatus.setText(statusString);

            // Status is compared ignoring case and must be non-null. Won is green, lost is red,
            // and every other status uses the white_50_alpha colour.
            if (status.equalsIgnoreCase(Bet.STATUS_WON))
                viewHolder.txtStatus.setTextColor(greenColor);
            else if (status.equalsIgnoreCase(Bet.STATUS_LOST))
                viewHolder.txtStatus.setTextColor(redColor);
            else
                viewHolder.txtStatus.setTextColor(whiteColor);
        }

        private void fillBetPlayer(Bet betHistoric, ViewHolder viewHolder) {
            // type 2: bet on a player
            if (betHistoric.getType() == Bet.TYPE_BET_PLAYER) {
                // A player bet must carry a non-null player, or the name lookup throws.
                viewHolder.layoutPlayer.setVisibility(View.VISIBLE);
                Player player = betHistoric.getPlayer();
                viewHolder.txtBetPlayer.setText(player.getName());
            } else
                viewHolder.layoutPlayer.setVisibility(View.GONE);
        }

        private void fillBetChallengeTeam(Bet betHistoric, ViewHolder viewHolder) {
            // type 3: team challenge
            if (betHistoric.getType() == Bet.TYPE_CHALLENGE_TEAM) {
                viewHolder.layoutChallengedTeam.setVisibility(View.VISIBLE);
                Team team = betHistoric.getTeam();
                Team challengedTeam = betHistoric.getChallengedTeam();
                viewHolder.txtTeam.setText(team.getName());
                viewHolder.txtChallengedTeam.setText(challengedTeam.getName());
            } else
                viewHolder.layoutChallengedTeam.setVisibility(View.GONE);
        }

        /**
         * For other types, this hides only the player layout. The team layout keeps the visibility
         * fillBetChallengeTeam just gave it, so team challenges still show it.
         */
        private void fillBetChallengePlayer(Bet betHistoric, ViewHolder viewHolder) {
            // type 4: player challenge
            if (betHistoric.getType() == Bet.TYPE_CHALLENGE_PLAYER) {
                viewHolder.layoutChallengedTeam.setVisibility(View.VISIBLE);
                viewHolder.layoutChallengedPlayer.setVisibility(View.VISIBLE);
                Team team = betHistoric.getTeam();
                Team challengedTeam = betHistoric.getChallengedTeam();
                viewHolder.txtTeam.setText(team.getName());
                viewHolder.txtChallengedTeam.setText(challengedTeam.getName());

                Player player = betHistoric.getPlayer();
                viewHolder.txtPlayer.setText(player.getName());

                Player challengedPlayer = betHistoric.getChallengedPlayer();
                viewHolder.txtChallengedPlayer.setText(challengedPlayer.getName());
            } else
                viewHolder.layoutChallengedPlayer.setVisibility(View.GONE);
        }

        private void manageChallengeResponseVisibility(Bet betHistoric, ViewHolder viewHolder) {
            if (betHistoric.isBetType())
                // This is a BET
                viewHolder.layoutChallengeResponse.setVisibility(View.GONE);
            else if (betHistoric.isChallengeType()) {
                // This is a CHALLENGE
                if (betHistoric.getStatus().equalsIgnoreCase(Bet.STATUS_PENDING) &&
                        !isMyTeam(betHistoric.getTeam())) {
                    // Accept and reject appear only for a pending challenge whose team is not the
                    // user's own, so only the challenged side can answer.
                    viewHolder.layoutChallengeResponse.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.layoutChallengeResponse.setVisibility(View.GONE);
                }
            }
        }

        private void manageCancelBetVisibility(Bet betHistoric, ViewHolder viewHolder) {
            // A plain bet can be cancelled only while accepted. A challenge can be cancelled only
            // while pending, and only when its team is the user's. A pending challenge row
            // therefore shows either the response buttons or the cancel button, depending on whose
            // team launched it.
            if (betHistoric.isBetType()) {
                // This is a BET
                if (betHistoric.getStatus().equalsIgnoreCase(Bet.STATUS_ACCEPTED))
                    viewHolder.btnCancel.setVisibility(View.VISIBLE);
                else
                    viewHolder.btnCancel.setVisibility(View.GONE);
            } else if (betHistoric.isChallengeType()) {
                // This is a CHALLENGE
                if (isMyTeam(betHistoric.getTeam()) && betHistoric.getStatus().equalsIgnoreCase(Bet.STATUS_PENDING))
                    viewHolder.btnCancel.setVisibility(View.VISIBLE);
                else
                    viewHolder.btnCancel.setVisibility(View.GONE);
            }
        }

        /**
         * Compares ids against the session league's own team, so the league and both teams must be
         * present.
         */
        private boolean isMyTeam(Team team) {
            Team myTeam = SessionData.getInstance().getLeague().getMyTeam();
            return team.getTeamId() == myTeam.getTeamId();
        }

    }
    //---------------------------------------------------------------------------------------------


    private class GetBetsHistoricServiceTask extends AsyncTask<Void, Void, List<Bet>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background call, covering the activity window with
            // the loading overlay.
            LoadingAnimation.getInstance().show(getActivity().getWindow());
        }

        @Override
        protected List<Bet> doInBackground(Void... voids) {
            // Runs off the UI thread. A null result leaves the current list untouched in
            // onPostExecute.
            return BetService.getInstance().getBetsHistoric(getActivity());
        }

        @Override
        protected void onPostExecute(List<Bet> betsHistoricList) {
            super.onPostExecute(betsHistoricList);
            // The fragment may have lost its activity while the call ran; in that case nothing is
            // touched, and the overlay is left to stopTasks.
            if (getActivity() != null) {
                LoadingAnimation.getInstance().hide(getActivity().getWindow());

                if (betsHistoricList != null) {
                    // Refills in place so the list the adapter holds stays the same object.
                    betsHistoric.clear();
                    betsHistoric.addAll(betsHistoricList);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
    //---------------------------------------------------------------------------------------------


    private class CancelBetOrChallengeServiceTask extends AsyncTask<Bet, Void, Boolean> {

        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask makes fields set in the
         * background step visible to the UI-thread step.
         */
        private Bet betSelected;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingAnimation.getInstance().show(getActivity().getWindow());
        }

        @Override
        protected Boolean doInBackground(Bet... params) {
            betSelected = params[0];
            return BetService.getInstance().cancelBet(betSelected, getActivity());
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (getActivity() != null) {
                LoadingAnimation.getInstance().hide(getActivity().getWindow());

                if (success) {
                    // The toast text depends on whether a plain bet or a challenge was cancelled.
                    int message = betSelected.isBetType() ?
                            R.string.BETS_CANCEL_BET_RESPONSE :
                            R.string.BETS_CANCEL_CHALLENGE_RESPONSE;
                    Toast.makeText(getActivity(), getString(message), Toast.LENGTH_SHORT).show();
                    // The status is updated locally instead of reloading the history. On redraw,
                    // the cancel button hides, because cancelled matches neither the accepted nor
                    // the pending rule. The money refresh that follows requires the host activity
                    // to be a BetsActivity.
                    betSelected.setStatus(Bet.STATUS_CANCELLED);
                    adapter.notifyDataSetChanged();
                    // update money
                    ((BetsActivity) getActivity()).setMoneyInToolbar();
                }
            }
        }
    }
    //---------------------------------------------------------------------------------------------


    private class AcceptChallengeServiceTask extends AsyncTask<Bet, Void, Boolean> {

        /**
         * Held for onPostExecute, as in the cancel task.
         */
        private Bet betSelected;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingAnimation.getInstance().show(getActivity().getWindow());
        }

        @Override
        protected Boolean doInBackground(Bet... params) {
            betSelected = params[0];
            return BetService.getInstance().acceptChallenge(betSelected, getActivity());
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (getActivity() != null) {
                LoadingAnimation.getInstance().hide(getActivity().getWindow());

                if (success) {
                    Toast.makeText(getActivity(), getString(R.string.BETS_ACCEPT_CHALLENGE_RESPONSE), Toast.LENGTH_SHORT).show();
                    // Marking the challenge accepted makes the redraw hide the response buttons,
                    // which show only for pending challenges.
                    betSelected.setStatus(Bet.STATUS_ACCEPTED);
                    adapter.notifyDataSetChanged();
                    // update money
                    ((BetsActivity) getActivity()).setMoneyInToolbar();
                }
            }
        }
    }
    //---------------------------------------------------------------------------------------------


    private class RejectChallengeServiceTask extends AsyncTask<Bet, Void, Boolean> {

        /**
         * Held for onPostExecute, as in the cancel task.
         */
        private Bet betSelected;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingAnimation.getInstance().show(getActivity().getWindow());
        }

        @Override
        protected Boolean doInBackground(Bet... params) {
            betSelected = params[0];
            return BetService.getInstance().rejectChallenge(betSelected, getActivity());
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (getActivity() != null) {
                LoadingAnimation.getInstance().hide(getActivity().getWindow());

                if (success) {
                    Toast.makeText(getActivity(), getString(R.string.BETS_REJECT_CHALLENGE_RESPONSE), Toast.LENGTH_SHORT).show();
                    // Unlike accept and cancel, a rejection updates only the row, not the toolbar
                    // money.
                    betSelected.setStatus(Bet.STATUS_REJECTED);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
