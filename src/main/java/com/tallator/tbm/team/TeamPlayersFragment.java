/*
 * Shows the team's players as a list split into a guards section and a forwards-and-centers
 * section, each under a header row. setPlayers and onCreateView rebuild playersWithHeaders, a flat
 * list of header and Player objects that the adapter was built on, then tell the adapter to
 * redraw. The adapter picks a row layout by each item's type and reuses rows through holders.
 * Tapping a player row opens that player's details.
 */
package com.tallator.tbm.team;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallator.tbm.R;
import com.tallator.tbm.data.Player;
import com.tallator.tbm.player.PlayerDetailsIntents;
import com.tallator.tbm.util.BaseFragment;
import com.tallator.tbm.util.CircleBitmapDisplay;
import com.tallator.tbm.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class TeamPlayersFragment extends BaseFragment {
	private static final int REQUEST_CODE_PLAYER_DETAILS = 0;
	// UI components
	private ListView listPlayers;
	// Model
	private List<Player> players = new ArrayList<Player>();
	/**
	 * Shared with PlayersAdapter, which reads it for counts, types and row data; it is rebuilt in
	 * place and never replaced.
	 */
	private List<Object> playersWithHeaders = new ArrayList<Object>();
	// Adapters
	private PlayersAdapter adapter;
	// Image loader
	private DisplayImageOptions options;


	private void configureAdapter() {
		adapter = new PlayersAdapter(getActivity());
		listPlayers.setAdapter(adapter);
	}
	
	/**
	 * Must run before rows are bound, since getPlayerView passes these options for every image.
	 * The same placeholder shows while loading and when the image URI is empty. Images are cached
	 * in memory and on disk and drawn as circles.
	 */
	private void configureDisplayImageOptions() {
		Drawable emptyImage = ImageUtils.createUserImageDrawableCircleWhite();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(emptyImage)
				.showImageForEmptyUri(emptyImage)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new CircleBitmapDisplay()).build();
	}

	/**
	 * Any player whose position is not exactly POSITION_GUARDS lands in the second section, and
	 * both headers are added even when a section is empty. Example: [G1, F1, G2] becomes [guards
	 * header, G1, G2, forwards-and-centers header, F1], keeping input order within each section.
	 */
	private void createListWithHeaders() {
		List<Object> forwardsAndCenters = new ArrayList<Object>();
		List<Object> playersExt = new ArrayList<Object>();
		Player player;
		for (int i = 0; i < players.size(); i++) {
			player = players.get(i);
			if (Player.POSITION_GUARDS.equals(player.getPosition())) {
				playersExt.add(player);
			} else {
				forwardsAndCenters.add(player);
			}
		}
		PlayerHeader headerGuards = new PlayerHeader();
		headerGuards.positionName = Player.POSITION_GUARDS_STRING;
		PlayerHeader headerForwardsAndCenters = new PlayerHeader();
		headerForwardsAndCenters.positionName = Player.POSITION_FORWARDS_AND_CENTERS_STRING;
		// Cleared in place so the adapter, which holds this same list, sees the new rows.
		playersWithHeaders.clear();
		playersWithHeaders.add(headerGuards);
		playersWithHeaders.addAll(playersExt);
		playersWithHeaders.add(headerForwardsAndCenters);
		playersWithHeaders.addAll(forwardsAndCenters);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_team_players, container,
				false);
		configureDisplayImageOptions();
		retrieveComponents(view);
		// Comes after retrieveComponents because the adapter is set on the ListView found there.
		configureAdapter();
		showPlayers();
		return view;
	}

	private void retrieveComponents(View view) {
		listPlayers = (ListView) view
				.findViewById(R.id.team_players_listPlayers);
	}

	public void setPlayers(List<Player> players) {
		this.players = players;
		showPlayers();
	}

	/**
	 * Before onCreateView the adapter is null, so only the list is rebuilt; configureAdapter picks
	 * it up later.
	 */
	private void showPlayers() {
		createListWithHeaders();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}


	/**
	 * A marker row in the flat list; its label is the section name shown by getHeaderView.
	 */
	private static class PlayerHeader {
		private String positionName;
	}

	/**
	 * The layout passed to the constructor is not used for inflation here, because getView chooses
	 * the layout for each item type.
	 */
	private class PlayersAdapter extends ArrayAdapter<Object> {

		private static final int TYPE_COUNT = 2;
		private static final int TYPE_HEADER = 0;
		private static final int TYPE_PLAYER = 1;
		private Activity context;

		PlayersAdapter(Activity context) {
			super(context, R.layout.row_player, playersWithHeaders);
			this.context = context;
		}

		private View getHeaderView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
			HeaderHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_team_header, parent, false);
				holder = new HeaderHolder();
				holder.txtPosition = (TextView) convertView.findViewById(R.id.team_header_row_txtPosition);
				convertView.setTag(holder);
			} else {
				holder = (HeaderHolder) convertView.getTag();
			}
			PlayerHeader header = (PlayerHeader) playersWithHeaders.get(position);
			holder.txtPosition.setText(header.positionName);
			return convertView;
		}

		@Override
		public int getCount() {
			return playersWithHeaders.size();
		}

		@Override
		public int getItemViewType(int position) {
			// Any item that is not a Player is treated as a header. Together with
			// getViewTypeCount, this makes the ListView hand each bind a recycled view of the same
			// type, so the holder casts below match.
			return playersWithHeaders.get(position) instanceof Player ? TYPE_PLAYER
					: TYPE_HEADER;
		}

		/**
		 * Reuses the holder stored in the view's tag when the row is recycled.
		 */
		public View getPlayerView(final int position, View convertView, ViewGroup parent,
				LayoutInflater inflater) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_player, parent,
						false);
				// holder
				holder = new ViewHolder();
				holder.imgPlayer = (ImageView) convertView
						.findViewById(R.id.player_row_imgPlayer);
				holder.imgStarter = (ImageView) convertView.findViewById(R.id.player_row_imgStarter);
				holder.txtName = (TextView) convertView
						.findViewById(R.id.player_row_txtPlayerName);
				holder.txtValuation = (TextView) convertView
						.findViewById(R.id.player_row_txtPlayerValuation);
				holder.txtValuationLastDay = (TextView) convertView
						.findViewById(R.id.player_row_txtPlayerValuationLastDay);
				holder.txtValue = (TextView) convertView.findViewById(R.id.player_row_txtPlayerValue);
				holder.imgArrow = (ImageView) convertView.findViewById(R.id.player_row_imgArrow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Player player = (Player) playersWithHeaders.get(position);
			holder.txtName.setText(player.getName());
			holder.txtValuation.setText(player.getValuationStringInRow());
			holder.txtValuationLastDay.setText(player.getValuationLastDayStringInRow());
			holder.txtValue.setText(player.getValueString());
			ImageLoader.getInstance().displayImage(player.getImage(), holder.imgPlayer, options);
			// INVISIBLE keeps the badge's space, so names line up between starters and the other
			// players.
			if (player.isStarter()) {
				holder.imgStarter.setVisibility(View.VISIBLE);
			} else {
				holder.imgStarter.setVisibility(View.INVISIBLE);
			}
			// Set again on each bind because a recycled row may now show a different position; the
			// player is looked up by the captured position at click time.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = PlayerDetailsIntents.createIntentFromPlayer((Player) playersWithHeaders.get(position));
					startActivityForResult(intent, REQUEST_CODE_PLAYER_DETAILS);
				}
			});
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater layoutInflater = context.getLayoutInflater();
			return getItemViewType(position) == TYPE_PLAYER ? getPlayerView(position,
					convertView, parent, layoutInflater) : getHeaderView(position,
					convertView, parent, layoutInflater);
		}

		@Override
		public int getViewTypeCount() {
			return TYPE_COUNT;
		}

		private class HeaderHolder {
			TextView txtPosition;
		}

		private class ViewHolder {
			ImageView imgArrow;
			ImageView imgPlayer;
			ImageView imgStarter;
			TextView txtName;
			TextView txtValuation;
			TextView txtValuationLastDay;
			TextView txtValue;
		}
	}
	
}
