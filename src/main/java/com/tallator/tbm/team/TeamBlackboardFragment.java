/*
 * Lets the user set the team's tactic and starting five on a six-slot board, then send them to the
 * server. The starters are held in five fields filled from the shared player list. Tapping a slot
 * opens a context menu of eligible players who are not already starting, and a pick updates that
 * field and redraws the board. Slots 5 and 6 both show and set the fifth starter, and the tactic
 * decides which of their layouts is visible and whether slot 4 takes a guard or a forward or
 * center. Confirming needs a connection and all five slots filled, then runs a background request
 * behind a loading overlay.
 */
package com.tallator.tbm.team;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.components.HelpShowcase;
import com.tallator.tbm.components.LoadingAnimation;
import com.tallator.tbm.components.PlayerInBlackboard;
import com.tallator.tbm.data.Player;
import com.tallator.tbm.data.Team;
import com.tallator.tbm.service.team.TeamService;
import com.tallator.tbm.util.BaseFragment;
import com.tallator.tbm.util.Util;
import com.tallator.tbm.util.analytics.AnalyticsConstants;
import com.tallator.tbm.util.analytics.AnalyticsManager;

import java.util.ArrayList;
import java.util.List;

public class TeamBlackboardFragment extends BaseFragment {
	// Context menu
	private static final int MENU_FORWARDS_AND_CENTERS = 1;
	/**
	 * Both menu constants serve only as group ids; the item id carries the tapped slot's view id
	 * instead.
	 */
	private static final int MENU_GUARDS = 0;
	/**
	 * Alternative containers for the fifth starter: slot 5 is shown under 4-1 and slot 6 under
	 * 3-2.
	 */
	private FrameLayout layoutPlayer5;
	private FrameLayout layoutPlayer6;
	private PlayerInBlackboard playerInBlackboard1;
	private PlayerInBlackboard playerInBlackboard2;
	private PlayerInBlackboard playerInBlackboard3;
	private PlayerInBlackboard playerInBlackboard4;
	private PlayerInBlackboard playerInBlackboard5;
	private PlayerInBlackboard playerInBlackboard6;
	// Help dialogs
	private HelpShowcase helpDialogConfirmStarters;
	private HelpShowcase helpDialogTactic;
	private HelpShowcase helpDialogWorkout;
	// Asynctasks for requests
	private ConfirmStartersServiceTask confirmStartersServiceTask;
	// UI buttons
	private ImageView btnChangeTactic;
	private ImageView btnConfirmStarters;
	private ImageView btnWorkout;
	// Model
	private Team myTeam;
	/**
	 * Replaced by setPlayers; it starts empty so the menu builders and starter lookups have a list
	 * before any data arrives.
	 */
	private List<Player> players = new ArrayList<Player>();
	/**
	 * Identity references into players. Null means the slot is empty, and then validateStarters()
	 * blocks confirmation.
	 */
	private Player tempStarter1;
	private Player tempStarter2;
	private Player tempStarter3;
	private Player tempStarter4;
	private Player tempStarter5;
	/**
	 * Working copy of the tactic, loaded from myTeam and toggled locally; it only leaves the
	 * fragment in the confirm request.
	 */
	private int tempTactic;

	/**
	 * Adds one item for each forward or center not already starting, titled with the player's
	 * name. onContextItemSelected later maps that title back to a player, so the name is the only
	 * link between menu and model.
	 */
	private void addForwardsAndCentersToContextMenu(ContextMenu menu, int menuId) {
		List<Player> forwardsAndCenters = Team.getForwardsAndCenters(players);
		for (int i = 0; i < forwardsAndCenters.size(); i++) {
			Player player = forwardsAndCenters.get(i);
			if (!isTempStarter(player)) {
				menu.add(MENU_FORWARDS_AND_CENTERS, menuId, 0, player.getName());
			}
		}
	}

	/**
	 * Works like the forwards version but over guards, so slots 1 to 3, and slot 4 under 4-1, can
	 * only be filled by guards.
	 */
	private void addGuardsToContextMenu(ContextMenu menu, int menuId) {
		List<Player> guards = Team.getGuards(players);
		for (int i = 0; i < guards.size(); i++) {
			Player player = guards.get(i);
			if (!isTempStarter(player)) {
				menu.add(MENU_GUARDS, menuId, 0, player.getName());
			}
		}
	}

	private void initializeMyTeam() {
		// Must run before retrieveTactic, which reads the tactic from this team.
		myTeam = SessionData.getInstance().getLeague().getMyTeam();
	}

	/**
	 * Compares by reference, so it matches only when the temp fields point at objects from the
	 * current players list.
	 */
	private boolean isTempStarter(Player player) {
		return tempStarter1 == player || tempStarter2 == player
				|| tempStarter3 == player || tempStarter4 == player
				|| tempStarter5 == player;
	}

	/**
	 * Marks the board as changed for any pick, then uses the item id to tell which slot was
	 * tapped.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		((TeamActivity) getActivity()).setUnsavedChangesInBlackboard(true);
		Player player;
		switch (item.getItemId()) {
		case R.id.team_blackboard_playerInBlackboard1:
			// The title is the name set when the menu was built; a null lookup leaves the slot as
			// it was.
			player = Util.getPlayerByName(item.getTitle().toString(), players);
			if (player != null) {
				tempStarter1 = player;
			}
			break;
		case R.id.team_blackboard_playerInBlackboard2:
			player = Util.getPlayerByName(item.getTitle().toString(), players);
			if (player != null) {
				tempStarter2 = player;
			}
			break;
		case R.id.team_blackboard_playerInBlackboard3:
			player = Util.getPlayerByName(item.getTitle().toString(), players);
			if (player != null) {
				tempStarter3 = player;
			}
			break;
		case R.id.team_blackboard_playerInBlackboard4:
			player = Util.getPlayerByName(item.getTitle().toString(), players);
			if (player != null) {
				tempStarter4 = player;
			}
			break;
		case R.id.team_blackboard_playerInBlackboard5:
			player = Util.getPlayerByName(item.getTitle().toString(), players);
			if (player != null) {
				tempStarter5 = player;
			}
			break;
		// Slot 6 is the 3-2 placement of the fifth starter, so it writes tempStarter5 just as slot
		// 5 does.
		case R.id.team_blackboard_playerInBlackboard6:
			player = Util.getPlayerByName(item.getTitle().toString(), players);
			if (player != null) {
				tempStarter5 = player;
			}
			break;
		default:
			break;
		}
		showStarterPlayers();
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// Example: under 3-2, slot 4 lists forwards and centers and slot 6 is shown, giving three
		// guards and two others. Under 4-1, slot 4 lists guards and slot 5 is shown, giving four
		// guards and one other.
		switch (view.getId()) {
		case R.id.team_blackboard_playerInBlackboard1:
		case R.id.team_blackboard_playerInBlackboard2:
		case R.id.team_blackboard_playerInBlackboard3:
			addGuardsToContextMenu(menu, view.getId());
			break;
		case R.id.team_blackboard_playerInBlackboard5:
		case R.id.team_blackboard_playerInBlackboard6:
			addForwardsAndCentersToContextMenu(menu, view.getId());
			break;
		case R.id.team_blackboard_playerInBlackboard4:
			if (tempTactic == Team.TACTIC_3_2) {
				addForwardsAndCentersToContextMenu(menu, view.getId());
			} else {
				addGuardsToContextMenu(menu, view.getId());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_team_blackboard,
				container, false);
		// Order matters: the team must be known before the tactic is read, and the views must be
		// found before listeners are attached and anything is drawn.
		initializeMyTeam();
		retrieveComponents(view);
		setEvents();
		retrieveTacticAndShow();
		// Uses whatever players holds now; setPlayers repeats this step when a new list arrives.
		retrieveStarterPlayersAndShow();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		showHelpDialogWorkoutIfNecessary();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancelling the request means onPostExecute no longer runs against a stopped fragment, so
		// stopTasks hides the loading overlay itself.
		stopTasks();
	}

	private void retrieveComponents(View view) {
		playerInBlackboard1 = (PlayerInBlackboard) view
				.findViewById(R.id.team_blackboard_playerInBlackboard1);
		playerInBlackboard2 = (PlayerInBlackboard) view
				.findViewById(R.id.team_blackboard_playerInBlackboard2);
		playerInBlackboard3 = (PlayerInBlackboard) view
				.findViewById(R.id.team_blackboard_playerInBlackboard3);
		playerInBlackboard4 = (PlayerInBlackboard) view
				.findViewById(R.id.team_blackboard_playerInBlackboard4);
		playerInBlackboard5 = (PlayerInBlackboard) view
				.findViewById(R.id.team_blackboard_playerInBlackboard5);
		playerInBlackboard6 = (PlayerInBlackboard) view
				.findViewById(R.id.team_blackboard_playerInBlackboard6);
		layoutPlayer5 = (FrameLayout) view
				.findViewById(R.id.team_blackboard_layoutPlayer5);
		layoutPlayer6 = (FrameLayout) view
				.findViewById(R.id.team_blackboard_layoutPlayer6);
		btnChangeTactic = (ImageView) view
				.findViewById(R.id.team_blackboard_btnChangeTactic);
		btnWorkout = (ImageView) view
				.findViewById(R.id.team_blackboard_btnWorkout);
		btnConfirmStarters = (ImageView) view
				.findViewById(R.id.team_blackboard_btnConfirmStarters);
	}

	/**
	 * Asks Team for the starter in each position of the current list, overwriting any unconfirmed
	 * picks.
	 */
	private void retrieveStarterPlayers() {
		tempStarter1 = Team.getStarterInPosition1(players);
		tempStarter2 = Team.getStarterInPosition2(players);
		tempStarter3 = Team.getStarterInPosition3(players);
		tempStarter4 = Team.getStarterInPosition4(players);
		tempStarter5 = Team.getStarterInPosition5(players);
	}

	private void retrieveStarterPlayersAndShow() {
		retrieveStarterPlayers();
		showStarterPlayers();
	}

	private void retrieveTactic() {
		tempTactic = myTeam.getTactic();
	}

	private void retrieveTacticAndShow() {
		retrieveTactic();
		showTactic();
	}

	private void setEvents() {
		// Registering on each tap, before opening the menu, routes the click to
		// onCreateContextMenu with this slot's view.
		playerInBlackboard1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				registerForContextMenu(v);
				getActivity().openContextMenu(v);
			}
		});
		playerInBlackboard2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				registerForContextMenu(v);
				getActivity().openContextMenu(v);
			}
		});
		playerInBlackboard3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				registerForContextMenu(v);
				getActivity().openContextMenu(v);
			}
		});
		playerInBlackboard4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				registerForContextMenu(v);
				getActivity().openContextMenu(v);
			}
		});
		playerInBlackboard5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				registerForContextMenu(v);
				getActivity().openContextMenu(v);
			}
		});
		playerInBlackboard6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				registerForContextMenu(v);
				getActivity().openContextMenu(v);
			}
		});
		btnChangeTactic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((TeamActivity) getActivity()).setUnsavedChangesInBlackboard(true);
				AnalyticsManager.sendEvent("/team/tactic");
				if (tempTactic == Team.TACTIC_3_2) {
					tempTactic = Team.TACTIC_4_1;
				} else {
					tempTactic = Team.TACTIC_3_2;
				}
				// Cleared because slot 4 switches between the guard pool and the
				// forward-and-center pool. The board then fails validateStarters until slot 4 is
				// picked again.
				tempStarter4 = null;
				showTactic();
				showStarterPlayers();
			}
		});
		btnWorkout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startWorkout();
			}
		});
		btnConfirmStarters.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_TEAM_CONFIRM);
				// Connectivity is checked first, so an offline tap shows the offline message even
				// when slots are empty.
				if (!Util.isOnline()) {
					Toast.makeText(
							getActivity(),
							getString(R.string.UTIL_OFFLINE),
							Toast.LENGTH_SHORT).show();
				} else if (validateStarters()) {
					// A new task is created each time because an AsyncTask can only be executed
					// once; the field keeps the latest one for stopTasks to cancel.
					confirmStartersServiceTask = new ConfirmStartersServiceTask();
					confirmStartersServiceTask.execute();
				} else {
					Toast.makeText(getActivity(), getString(R.string.TEAM_CONFIRM_STARTERS_ERROR),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Third step of the help chain; closing it hands over to the activity's my-team help.
	 */
	private void showHelpDialogConfirmStartersIfNecessary() {
		if (isVisible()) {
			helpDialogConfirmStarters = new HelpShowcase(
					54,
					R.id.team_blackboard_btnConfirmStarters, getActivity(),
					new HelpShowcase.OnCloseListener() {
						@Override
						public void onClose() {
							((TeamActivity) getActivity())
									.showHelpDialogMyTeamIfNecessary();
						}
					});
			helpDialogConfirmStarters.show();
		}
	}

	private void showHelpDialogTacticIfNecessary() {
		if (isVisible()) {
			helpDialogTactic = new HelpShowcase(
					53,
					R.id.team_blackboard_btnChangeTactic, getActivity(),
					new HelpShowcase.OnCloseListener() {
						@Override
						public void onClose() {
							showHelpDialogConfirmStartersIfNecessary();
						}
					});
			helpDialogTactic.show();
		}
	}

	/**
	 * Starts the help chain from onResume: workout, then tactic, then confirm starters. Each step
	 * shows only while the fragment is visible, and this first step skips creating a second
	 * showcase while one is still open.
	 */
	private void showHelpDialogWorkoutIfNecessary() {
		if (isVisible()
				&& (helpDialogWorkout == null || !helpDialogWorkout.isShowing())) {
			helpDialogWorkout = new HelpShowcase(55,
					R.id.team_blackboard_btnWorkout, getActivity(),
					new HelpShowcase.OnCloseListener() {
						@Override
						public void onClose() {
							showHelpDialogTacticIfNecessary();
						}
					});
			helpDialogWorkout.show();
		}
	}

	/**
	 * The null checks cover setPlayers being called before onCreateView has found the views. Slot
	 * 6 mirrors slot 5 because they are two placements of the same starter.
	 */
	private void showStarterPlayers() {
		if (playerInBlackboard1 != null) {
			playerInBlackboard1.setPlayer(tempStarter1);
		}
		if (playerInBlackboard2 != null) {
			playerInBlackboard2.setPlayer(tempStarter2);
		}
		if (playerInBlackboard3 != null) {
			playerInBlackboard3.setPlayer(tempStarter3);
		}
		if (playerInBlackboard4 != null) {
			playerInBlackboard4.setPlayer(tempStarter4);
		}
		if (playerInBlackboard5 != null) {
			playerInBlackboard5.setPlayer(tempStarter5);
		}
		if (playerInBlackboard6 != null) {
			playerInBlackboard6.setPlayer(tempStarter5);
		}
	}

	private void showTactic() {
		// Under 3-2, slot 5 is GONE and takes no space; under 4-1, slot 6 is INVISIBLE and still
		// keeps its space.
		if (tempTactic == Team.TACTIC_3_2) {
			layoutPlayer5.setVisibility(View.GONE);
			layoutPlayer6.setVisibility(View.VISIBLE);
		} else {
			layoutPlayer5.setVisibility(View.VISIBLE);
			layoutPlayer6.setVisibility(View.INVISIBLE);
		}
	}

	private void startWorkout() {
		AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_TEAM_WORKOUT);
		((TeamActivity) getActivity()).showWorkoutDialog();
	}

	/**
	 * With no request started, only the overlay is hidden; cancel(true) may interrupt a running
	 * request.
	 */
	private void stopTasks() {
		if (confirmStartersServiceTask != null) {
			confirmStartersServiceTask.cancel(true);
		}
		LoadingAnimation.getInstance().hide(getActivity().getWindow());
	}

	/**
	 * Replaces the list by reference and reloads the starters from it, discarding unconfirmed
	 * picks; the views may still be null here.
	 */
	public void setPlayers(List<Player> players) {
		this.players = players;
		retrieveStarterPlayersAndShow();
	}

	/**
	 * True only when none of the five starters is null.
	 */
	private boolean validateStarters() {
		if (tempStarter1 != null && tempStarter2 != null && tempStarter3 != null && tempStarter4 != null && tempStarter5 != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sends the board on a background thread, showing the loading overlay before the request and
	 * hiding it after. On success it clears the activity's unsaved flag and shows a toast; on
	 * failure it only hides the overlay, so the board stays marked as changed.
	 */
	private class ConfirmStartersServiceTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			// The starters are listed in position order, 1 to 5, matching the slots.
			List<Player> starters = new ArrayList<Player>();
			starters.add(tempStarter1);
			starters.add(tempStarter2);
			starters.add(tempStarter3);
			starters.add(tempStarter4);
			starters.add(tempStarter5);
			return TeamService.getInstance().confirmStarters(starters, tempTactic, getActivity());
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			LoadingAnimation.getInstance().hide(getActivity().getWindow());
			if (result) {
				((TeamActivity) getActivity()).setUnsavedChangesInBlackboard(false);
				Toast.makeText(
						getActivity(),
						getActivity().getString(
								R.string.TEAM_CONFIRM_STARTERS),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LoadingAnimation.getInstance().show(getActivity().getWindow());
		}
	}

}
