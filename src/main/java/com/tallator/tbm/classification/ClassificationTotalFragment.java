/*
 * Shows the overall classification in its tab, following the same flow as the last-day tab but
 * calling the total query. Each resume starts a background fetch when online. A loading overlay
 * covers the window until the result comes back, and a non-null list replaces the adapter's rows.
 * Tapping a row sends an analytics event and opens that team.
 */
package com.tallator.tbm.classification;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.tallator.tbm.R;
import com.tallator.tbm.components.LoadingAnimation;
import com.tallator.tbm.data.ClassificationItem;
import com.tallator.tbm.service.league.LeagueService;
import com.tallator.tbm.team.TeamIntentFactory;
import com.tallator.tbm.util.BaseFragment;
import com.tallator.tbm.util.Util;
import com.tallator.tbm.util.analytics.AnalyticsConstants;
import com.tallator.tbm.util.analytics.AnalyticsManager;

import java.util.List;

public class ClassificationTotalFragment extends BaseFragment {

	private ClassificationAdapter adapter;
	private ListView listClassification;
	/**
	 * Holds the latest fetch so stopTasks can cancel it. It is overwritten whenever a new fetch
	 * starts.
	 */
	private GetClassificationTotalServiceTask getClassificationTotalServiceTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_classification_total, container, false);
		retrieveComponents(view);
		setEvents();
		configureAdapter();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from a team screen reloads the list.
		getClassificationTotalFromService();
	}

	@Override
	public void onStop() {
		super.onStop();
		// The fetch is cancelled when the fragment stops, so no result is delivered for a stopped
		// tab; stopTasks hides the loading overlay that the result would have hidden.
		stopTasks();
	}

    private void configureAdapter() {
        adapter = new ClassificationAdapter(getActivity());
        this.listClassification.setAdapter(adapter);
    }

    private void getClassificationTotalFromService() {
        // When offline no task starts and the list keeps its previous rows.
        if (!Util.isOnline()){
            Toast.makeText(getActivity(), getString(R.string.UTIL_OFFLINE), Toast.LENGTH_SHORT).show();
        }
        else {
            getClassificationTotalServiceTask = new GetClassificationTotalServiceTask();
            getClassificationTotalServiceTask.execute();
        }
    }

    private void retrieveComponents(View view) {
        this.listClassification = (ListView) view.findViewById(R.id.classification_total_listClassification);
    }

    private void setEvents(){
        this.listClassification.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_CLASSIFICATION_VIEW_TEAM);
                // Takes the team from the adapter at the tapped position and opens it through
                // TeamIntentFactory.
                Intent intent = TeamIntentFactory.createIntentToOpenTeam(adapter.getItem(position).getTeam());
                startActivity(intent);
            }
        });
    }

    private void stopTasks() {
        if (getClassificationTotalServiceTask != null) {
            // cancel on a task that has already finished changes nothing, so the null check is the
            // only guard here.
            getClassificationTotalServiceTask.cancel(true);
        }
        LoadingAnimation.getInstance().hide(getActivity().getWindow());
    }

    private class GetClassificationTotalServiceTask extends AsyncTask<Void, Void, List<ClassificationItem>>{
        @Override
        protected List<ClassificationItem> doInBackground(Void... params) {
            // Runs on a background thread and passes the fragment's activity to the service.
            return LeagueService.getInstance().getClassificationTotal(getActivity());
        }

        @Override
        protected void onPostExecute(List<ClassificationItem> result) {
            super.onPostExecute(result);

            // Skips the update once the fragment is detached, since getActivity then returns null.
            if (getActivity() != null) {
                LoadingAnimation.getInstance().hide(getActivity().getWindow());

                // A null result leaves the old rows in place, and only the overlay is hidden.
                if (result != null) {
                    adapter.clear();
                    adapter.addAll(result);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // getActivity is used without a null check, so the task must start while the fragment
            // is attached, as it does from onResume.
            LoadingAnimation.getInstance().show(getActivity().getWindow());
        }
    }
}
