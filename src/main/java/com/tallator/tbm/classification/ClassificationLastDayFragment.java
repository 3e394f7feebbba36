/*
 * Shows the last-day classification in its tab. Each resume starts a background fetch through
 * LeagueService when online, or shows an offline toast otherwise. The task shows a loading overlay
 * before it runs. On the main thread it then hides the overlay and refills the adapter. Tapping a
 * row sends an analytics event and opens that team.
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

public class ClassificationLastDayFragment extends BaseFragment {

	/**
	 * Created anew each time the view is built, and task results go into whichever adapter is
	 * current.
	 */
	private ClassificationAdapter adapter;
	private ListView listClassification;
	private GetClassificationLastDayServiceTask getClassificationLastDayServiceTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_classification_last_day, container, false);
		retrieveComponents(view);
		setEvents();
		configureAdapter();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		getClassificationLastDayFromService();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels any running fetch once the fragment is no longer visible, and hides the loading
		// overlay that its result would have hidden.
		stopTasks();
	}

	private void configureAdapter() {
		adapter = new ClassificationAdapter(getActivity());
		this.listClassification.setAdapter(adapter);
	}

	private void getClassificationLastDayFromService() {
		// When offline no task starts, so the list keeps its previous rows.
		if (!Util.isOnline()){
			Toast.makeText(getActivity(), getString(R.string.UTIL_OFFLINE), Toast.LENGTH_SHORT).show();
		}
		else {
			getClassificationLastDayServiceTask = new GetClassificationLastDayServiceTask();
			getClassificationLastDayServiceTask.execute();
		}
	}

	private void retrieveComponents(View view) {
		this.listClassification = (ListView) view.findViewById(R.id.classification_last_day_listClassification);
	}

	private void setEvents() {
		this.listClassification.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_CLASSIFICATION_VIEW_TEAM);
				// Takes the team from the adapter at the tapped position.
				Intent intent = TeamIntentFactory.createIntentToOpenTeam(adapter.getItem(position).getTeam());
				startActivity(intent);
			}
		});
	}

	private void stopTasks() {
		if (getClassificationLastDayServiceTask != null) {
			// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so its own hide
			// call never runs and the overlay is hidden just below.
			getClassificationLastDayServiceTask.cancel(true);
		}
		LoadingAnimation.getInstance().hide(getActivity().getWindow());
	}

	private class GetClassificationLastDayServiceTask extends AsyncTask<Void, Void, List<ClassificationItem>>{
		@Override
		protected List<ClassificationItem> doInBackground(Void... params) {
			return LeagueService.getInstance().getClassificationLastDay(getActivity());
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
			LoadingAnimation.getInstance().show(getActivity().getWindow());
		}
	}
}
