/*
 * Shows the top classification list plus a separate row holding the user's own position. One
 * response carries both: the list fills the adapter and the own-position item fills the row. That
 * row is shown only when the session league has at least ten teams; smaller leagues get a toast
 * instead. List rows have no click listener here.
 */
package com.tallator.tbm.classification;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.components.LoadingAnimation;
import com.tallator.tbm.data.ClassificationMyPositionItem;
import com.tallator.tbm.service.league.GetClassificationTopResponse;
import com.tallator.tbm.service.league.LeagueService;
import com.tallator.tbm.util.BaseFragment;
import com.tallator.tbm.util.Util;

public class ClassificationTopFragment extends BaseFragment {

	/**
	 * League size from which the own-position row appears. For example, 9 teams hides the row and
	 * shows a toast, while 10 shows it.
	 */
	private static final int MIN_NUMBER_OF_TEAMS = 10;

	private ClassificationAdapter adapter;
	private ListView listClassification;
	private RelativeLayout layoutMyPosition;
	private TextView txtPosition;
	private TextView txtTeam;
	private TextView txtUser;
	private TextView txtPoints;
	private GetClassificationTopServiceTask getClassificationTopServiceTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_classification_top, container, false);
		retrieveComponents(view);
		configureAdapter();
        // Unlike the other tabs, this fetches only when the view is created, not on resume. A
        // fetch cancelled in onStop is retried in onStart.
        getClassificationTopFromService();
		return view;		
	}

    @Override
    public void onStart() {
        super.onStart();
        // isCancelled is true only when stopTasks interrupted a task that was still running, since
        // stopTasks skips finished tasks. A fetch that completed normally is not repeated.
        if (getClassificationTopServiceTask != null && getClassificationTopServiceTask.isCancelled()) {
            getClassificationTopFromService();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopTasks();
    }

    private void configureAdapter() {
        adapter = new ClassificationAdapter(getActivity());
        this.listClassification.setAdapter(adapter);
    }

    private void fillMyPosition(ClassificationMyPositionItem myPosition) {
        // Visibility is decided each time data arrives, so in a small league the toast appears
        // after every successful fetch.
        manageMyPositionVisibility();
        // Numbers become text by concatenation with an empty string, not through the locale
        // formatting the adapter uses.
        txtPosition.setText(myPosition.getPosition() + "");
        txtTeam.setText(myPosition.getTeam().getName());
        txtUser.setText(myPosition.getUser());
        txtPoints.setText(myPosition.getPoints() + "");
    }

    private void getClassificationTopFromService() {
        if (!Util.isOnline()){
            Toast.makeText(getActivity(), getString(R.string.UTIL_OFFLINE), Toast.LENGTH_SHORT).show();
        }
        else {
            getClassificationTopServiceTask = new GetClassificationTopServiceTask();
            getClassificationTopServiceTask.execute();
        }
    }

    private void manageMyPositionVisibility() {
        // The team count comes from the session league, not from the fetched response.
        if (SessionData.getInstance().getLeague().getNumberOfTeams() >= MIN_NUMBER_OF_TEAMS) {
            this.layoutMyPosition.setVisibility(View.VISIBLE);
        }
        else {
            Util.showToastLong(R.string.CLASSIFICATION_TOP_MESSAGE);
            this.layoutMyPosition.setVisibility(View.GONE);
        }
    }

    private void retrieveComponents(View view) {
        this.listClassification = (ListView) view.findViewById(R.id.classification_top_listClassification);
        this.layoutMyPosition = (RelativeLayout) view.findViewById(R.id.classification_top_layoutMyPosition);
        this.txtPosition = (TextView) view.findViewById(R.id.classification_top_txtPosition);
        this.txtTeam = (TextView) view.findViewById(R.id.classification_top_txtTeam);
        this.txtUser = (TextView) view.findViewById(R.id.classification_top_txtUser);
        this.txtPoints = (TextView) view.findViewById(R.id.classification_top_txtPoints);
    }

    private void stopTasks() {
        // A finished task is left alone, so its isCancelled stays false and onStart won't refetch
        // it.
        if (getClassificationTopServiceTask != null && getClassificationTopServiceTask.getStatus() != AsyncTask.Status.FINISHED) {
            getClassificationTopServiceTask.cancel(true);
        }
        LoadingAnimation.getInstance().hide(getActivity().getWindow());
    }

    private class GetClassificationTopServiceTask extends AsyncTask<Void, Void, GetClassificationTopResponse>{
        @Override
        protected GetClassificationTopResponse doInBackground(Void... params) {
            // Runs on a background thread and passes the fragment's activity to the service.
            return LeagueService.getInstance().getClassificationTop(getActivity());
        }

        @Override
        protected void onPostExecute(GetClassificationTopResponse result) {
            super.onPostExecute(result);

            // Skips all UI work once the fragment is detached, since getActivity then returns
            // null.
            if (getActivity() != null) {
                LoadingAnimation.getInstance().hide(getActivity().getWindow());

                if (result != null) {
                    adapter.clear();
                    // The list is refilled before the own-position row. The response's
                    // own-position item goes straight to fillMyPosition, which reads its position,
                    // team, user and points.
                    adapter.addAll(result.getClassificationTop());
                    adapter.notifyDataSetChanged();
                    fillMyPosition(result.getMyPositionItem());
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // getActivity is used here without a null check, so the task must be started while the
            // fragment is attached.
            LoadingAnimation.getInstance().show(getActivity().getWindow());
        }
    }
}
