package com.tallator.tbm.bets;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.data.Bet;
import com.tallator.tbm.data.Player;
import com.tallator.tbm.data.Team;
import com.tallator.tbm.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * The class BetsAdapter.
 */
public class BetsAdapter extends ArrayAdapter<Bet>
{
	/**
	 * Caches a row's child views so getView can skip findViewById on recycled rows.
	 */
	private class ViewHolder
	{
		TextView txtName;
		EditText editBetValue;
		ToggleButton btnLowBet;
		ToggleButton btnMediumBet;
		ToggleButton btnHighBet;
		LinearLayout layoutBetTexts;
		TextView txtLowBet;
		TextView txtMediumBet;
		TextView txtHighBet;
		Button btnBet;
		LinearLayout layoutPlayer;
		TextView txtPlayer;
		LinearLayout layoutChallengedTeam;
		TextView txtMyTeam;
		TextView txtChallengedTeam;
		LinearLayout layoutChallengedPlayer;
		TextView txtMyPlayer;
		TextView txtChallengedPlayer;
		TextWatcher betValueWatcher;
	}
	
	/** The bets. */
	private List<Bet> bets = new ArrayList<Bet>();
	
	/** The context.Context in which the Adapter is working. */
	private Activity context;
	
	/** The fragment. */
	private Fragment fragment;
	
	/** The view holder selected. */
	private ViewHolder viewHolderSelected;
	
	/** The position of the selected list bet. */
	private int betSelectedPosition = NO_SELECTED_POSITION;
	
	/** The betsListener that receives the bets made in this adapter. */
	private BetsListener betsListener;

	/** The constant that marks a bet is not selected in the list. */
	private static final int NO_SELECTED_POSITION = -1;

	/**
	 * Creates a adapter for BetsFragment.
	 *
	 * @param fragment BetsFragment that uses this adapter.
	 */
	BetsAdapter(Fragment fragment)
	{
		super(fragment.getActivity(), R.layout.row_bet);
		this.context = fragment.getActivity();
		this.fragment = fragment;
		// The fragment must be a BetsFragment or this cast throws ClassCastException; it receives
		// the bets that pass validation.
		this.betsListener = (BetsFragment) fragment;
	}

	/**
	 * Returns true if bet value is not equal that zero.
	 *
	 * @param bet the bet.
	 * @return if a bet value has been selected, returns true, otherwise returns false.
	 */
	private boolean betValueIsSelected(Bet bet)
	{
		boolean betValueIsSelected = true;
		final int DEFAULT_BET_VALUE = 0;
		
		// A value of 0 means no amount was chosen; any other value, including one set by typing,
		// passes.
		if (bet.getValue() == DEFAULT_BET_VALUE)
		{
			betValueIsSelected = false;
			Toast.makeText(context, context.getString(R.string.BETS_MAKE_BET_ERROR_NO_VALUE), Toast.LENGTH_SHORT).show();
		}
		
		return betValueIsSelected;
	}

	/**
	 * Returns true if a challenged player has been selected.
	 *
	 * @param bet the bet.
	 * @return if a challenged player has been selected, returns true, otherwise returns false.
	 */
	private boolean challengedPlayerIsSelected(Bet bet)
	{
		boolean challengedPlayerIsSelected = true;
		
		if (bet.isChallengePlayerType() && bet.getChallengedPlayer() == null)
		{
			challengedPlayerIsSelected = false;
			Toast.makeText(context, context.getString(R.string.BETS_MAKE_BET_ERROR_NO_PLAYER_CHALLENGED),
					Toast.LENGTH_SHORT).show();
		}
		
		return challengedPlayerIsSelected;
	}

	/**
	 * Returns true if a challenged team has been selected.
	 *
	 * @param bet the bet.
	 * @return if a challenged team has been selected, returns true, otherwise returns false.
	 */
	private boolean challengedTeamIsSelected(Bet bet)
	{
		boolean challengedTeamIsSelected = true;
		
		// A challenged team is required for both challenge team and challenge player bets.
		if ((bet.isChallengeTeamType() || bet.isChallengePlayerType()) && bet.getChallengedTeam() == null)
		{
			challengedTeamIsSelected = false;
			Toast.makeText(context, context.getString(R.string.BETS_MAKE_BET_ERROR_NO_TEAM_CHALLENGED),
					Toast.LENGTH_SHORT).show();
		}
		
		return challengedTeamIsSelected;
	}

	/**
	 * Configures the data in the row.
	 * 
	 * @param position
	 *            the position of the selected row.
	 */
	private void configureRow(int position)
	{
		// Data is filled before events are set; both read the bet at this position.
		fillData(position);
		setEvents(position);
	}

	/**
	 * Create event that shows a context menu to select a player or a team.
	 *
	 * @param view the selected rows view.
	 * @param position the selected rows position.
	 */
	private void createOpenContextMenuListener(View view, int position)
	{
		// The position is stored before the menu opens so the update methods, which all read
		// betSelectedPosition, write into this row's bet.
		this.betSelectedPosition = position;
		// The view is registered for a context menu first; openContextMenu only shows a menu for a
		// registered view.
		fragment.registerForContextMenu(view);
		context.openContextMenu(view);
	}

	/**
	 * Fill in the fragment the selected team, my player and other team challenged fields.
	 *
	 * @param bet the bet.
	 */
	private void fillBetChallengePlayer(Bet bet)
	{
		int type = bet.getType();
		// 4: challenge player bet
		if (type == Bet.TYPE_CHALLENGE_PLAYER)
		{
			
			Team myTeam = SessionData.getInstance().getLeague().getMyTeam();
			viewHolderSelected.txtMyTeam.setText(myTeam.getName());
			viewHolderSelected.layoutChallengedTeam.setVisibility(View.VISIBLE);
			viewHolderSelected.layoutChallengedPlayer.setVisibility(View.VISIBLE);
			
			Team challengedTeam = bet.getChallengedTeam();
			if (challengedTeam != null)
			{
				viewHolderSelected.txtChallengedTeam.setText(challengedTeam.getName());	
			}
			
			else
			{
				// Cleared so a recycled row does not keep the previous bet's name.
				viewHolderSelected.txtChallengedTeam.setText("");
			}
			
			// In a type 4 bet the bet's player is the user's own player, shown in txtMyPlayer
			// rather than txtPlayer.
			Player player = bet.getPlayer();
			if (player != null)
			{
				viewHolderSelected.txtMyPlayer.setText(player.getName());	
			}
			
			else
			{
				viewHolderSelected.txtMyPlayer.setText("");
			}
			
			Player challengedPlayer = bet.getChallengedPlayer();
			if (challengedPlayer != null)
			{
				viewHolderSelected.txtChallengedPlayer.setText(challengedPlayer.getName());
			}
			
			else
			{
				viewHolderSelected.txtChallengedPlayer.setText("");
			}
		}
		
		else
		{
			viewHolderSelected.layoutChallengedPlayer.setVisibility(View.GONE);	
		}
	}

	/**
	 * Fill in the fragment the selected team and the other team challenged fields.
	 *
	 * @param bet the bet.
	 */
	private void fillBetChallengeTeam(Bet bet)
	{
		int type = bet.getType();
		// 3: challenge team bet
		if (type == Bet.TYPE_CHALLENGE_TEAM)
		{
			
			Team myTeam = SessionData.getInstance().getLeague().getMyTeam();
			viewHolderSelected.txtMyTeam.setText(myTeam.getName());
			viewHolderSelected.layoutChallengedTeam.setVisibility(View.VISIBLE);
			Team challengedTeam = bet.getChallengedTeam();
			if (challengedTeam != null)
			{
				viewHolderSelected.txtChallengedTeam.setText(challengedTeam.getName());
			}
			
			else
			{
				viewHolderSelected.txtChallengedTeam.setText("");
			}   
		}
		
		else
		{
			viewHolderSelected.layoutChallengedTeam.setVisibility(View.GONE);	
		}
	}

	/**
	 * Fill in the fragment the selected name field of the bet.
	 *
	 * @param bet the bet.
	 */
	private void fillBetName(Bet bet)
	{
		// The format string takes the bet name and its earning factor, in that order.
		String name = context.getString(R.string.BETS_NAME_WITH_EARNING_FACTOR, bet.getName(), bet.getEarningFactor());
		viewHolderSelected.txtName.setText(name);
	}

	/**
	 * Fill in the fragment the selected player field.
	 *
	 * @param bet the bet.
	 */
	private void fillBetPlayer(Bet bet)
	{
		int type = bet.getType();
		// 2: player bet
		if (type == Bet.TYPE_BET_PLAYER)
		{
			viewHolderSelected.layoutPlayer.setVisibility(View.VISIBLE);
			
			Player player = bet.getPlayer();
			if (player != null)
			{
				viewHolderSelected.txtPlayer.setText(player.getName());
			}
			
			else
			{
				viewHolderSelected.txtPlayer.setText("");
			}   
		}
		
		else
		{
			viewHolderSelected.layoutPlayer.setVisibility(View.GONE);	
		}
	}

	/**
	 * Fill in the fragment the make bet text fields.
	 *
	 * @param bet the bet.
	 */
	private void fillBetTexts(Bet bet)
	{
		// When the bet has no texts, the texts layout is hidden so a recycled row does not show
		// another bet's texts.
		if (bet.hasBetTexts())
		{
			String lowBetText = bet.getLowBetText();
			String mediumBetText = bet.getMediumBetText();
			String highBetText = bet.getHighBetText();
			viewHolderSelected.txtLowBet.setText(lowBetText);
			viewHolderSelected.txtMediumBet.setText(mediumBetText);
			viewHolderSelected.txtHighBet.setText(highBetText);
			viewHolderSelected.layoutBetTexts.setVisibility(View.VISIBLE);
		}
		
		else
		{
			viewHolderSelected.layoutBetTexts.setVisibility(View.GONE);
		}
	}

	/**
	 * Fill in the fragment the low, medium and high bet fields.
	 *
	 * @param bet the bet.
	 */
	private void fillBetValues(Bet bet)
	{
		String lowBet = Util.showCurrencyValue(bet.getLowBet());
		String mediumBet = Util.showCurrencyValue(bet.getMediumBet());
		String highBet = Util.showCurrencyValue(bet.getHighBet());
		
		// On and off texts are set to the same amount so the label stays the same whatever the
		// checked state.
		viewHolderSelected.btnLowBet.setTextOn(lowBet);
		viewHolderSelected.btnLowBet.setTextOff(lowBet);
		viewHolderSelected.btnMediumBet.setTextOn(mediumBet);
		viewHolderSelected.btnMediumBet.setTextOff(mediumBet);
		viewHolderSelected.btnHighBet.setTextOn(highBet);
		viewHolderSelected.btnHighBet.setTextOff(highBet);
		
		// All three are cleared first because a recycled row view can still hold the previous
		// bet's checked state.
		viewHolderSelected.btnLowBet.setChecked(false);   
		viewHolderSelected.btnMediumBet.setChecked(false);
		viewHolderSelected.btnHighBet.setChecked(false);
		
		// Only the first matching amount is checked, so if two levels have equal amounts the lower
		// one wins. A typed value matching no level leaves all three unchecked.
		if (bet.getValue() == bet.getLowBet())
		{
			viewHolderSelected.btnLowBet.setChecked(true);
		}    
		else if (bet.getValue() == bet.getMediumBet())
		{
			viewHolderSelected.btnMediumBet.setChecked(true);   
		}   
		else if (bet.getValue() == bet.getHighBet())
		{
			viewHolderSelected.btnHighBet.setChecked(true);
		}
	}

	/**
	 * Fills in the fragment fields with the selected bet data.
	 *
	 * @param position the selected rows position.
	 */
	private void fillData(int position)
	{
		Bet bet = bets.get(position);
		fillBetName(bet);
		fillBetValues(bet);
		fillBetTexts(bet);
		fillBetPlayer(bet);
		// Must run before fillBetChallengePlayer: this hides the challenged team layout for every
		// type except 3, and a type 4 bet needs the next call to show it again.
		fillBetChallengeTeam(bet);
		fillBetChallengePlayer(bet);
	}

	/**
	 * Makes the selected bet.
	 *
	 * @param bet
	 *            the selected bet.
	 */
	private void makeBet(Bet bet)
	{
		// The && chain stops at the first failed check, so only one error toast is shown, and this
		// order decides which one.
		if (betValueIsSelected(bet) && playerIsSelected(bet) && challengedTeamIsSelected(bet)
				&& myPlayerIsSelected(bet) && challengedPlayerIsSelected(bet))
		{
			betsListener.makeBet(bet);
		}
	}

	/**
	 * Returns true if a my player has been selected.
	 *
	 * @param bet the bet.
	 * @return if a my player has been selected, returns true, otherwise returns false.
	 */
	private boolean myPlayerIsSelected(Bet bet)
	{
		boolean myPlayerIsSelected = true;
		
		// For challenge player bets, the user's own player is kept in the same player field that
		// player bets use.
		if (bet.isChallengePlayerType() && bet.getPlayer() == null)
		{
			myPlayerIsSelected = false;
			Toast.makeText(context, context.getString(R.string.BETS_MAKE_BET_ERROR_NO_MY_PLAYER), Toast.LENGTH_SHORT).show();
		}
		
		return myPlayerIsSelected;
	}

	/**
	 * Returns true if a player is selected.
	 *
	 * @param bet the bet.
	 * @return the true if a player is selected.
	 */
	private boolean playerIsSelected(Bet bet)
	{
		boolean playerIsSelected = true;
		
		if (bet.isBetPlayerType() && bet.getPlayer() == null)
		{
			playerIsSelected = false;
			Toast.makeText(context, context.getString(R.string.BETS_MAKE_BET_ERROR_NO_PLAYER), Toast.LENGTH_SHORT).show();
		}
		
		return playerIsSelected;
	}

	/**
	 * Retrieves all the components of the view.
	 * 
	 * @param convertView
	 *            the inflated row view.
	 * @param viewHolder
	 *            the container of the element which was inflated.
	 */
	private void retrieveComponents(View convertView, ViewHolder viewHolder)
	{ 
		viewHolder.txtName = (TextView) convertView.findViewById(R.id.row_bet_txtName);
		viewHolder.editBetValue = (EditText) convertView.findViewById(R.id.row_bet_editBetValue);
		viewHolder.btnLowBet = (ToggleButton) convertView.findViewById(R.id.row_bet_btnLowBet);
		viewHolder.btnMediumBet = (ToggleButton) convertView.findViewById(R.id.row_bet_btnMediumBet);
		viewHolder.btnHighBet = (ToggleButton) convertView.findViewById(R.id.row_bet_btnHighBet);
		viewHolder.layoutBetTexts = (LinearLayout) convertView.findViewById(R.id.row_bet_layoutBetTexts);
		viewHolder.txtLowBet = (TextView) convertView.findViewById(R.id.row_bet_txtLowBet);
		viewHolder.txtMediumBet = (TextView) convertView.findViewById(R.id.row_bet_txtMediumBet);
		viewHolder.txtHighBet = (TextView) convertView.findViewById(R.id.row_bet_txtHighBet);
		viewHolder.btnBet = (Button) convertView.findViewById(R.id.row_bet_btnBet);
		viewHolder.layoutPlayer = (LinearLayout) convertView.findViewById(R.id.row_bet_layoutPlayer);
		viewHolder.txtPlayer = (TextView) convertView.findViewById(R.id.row_bet_txtPlayer);
		viewHolder.layoutChallengedTeam = (LinearLayout) convertView.findViewById(R.id.row_bet_layoutChallengedTeam);
		viewHolder.txtMyTeam = (TextView) convertView.findViewById(R.id.row_bet_txtMyTeam);
		viewHolder.txtChallengedTeam = (TextView) convertView.findViewById(R.id.row_bet_txtChallengedTeam);
		viewHolder.layoutChallengedPlayer = (LinearLayout) convertView.findViewById(R.id.row_bet_layoutChallengedPlayer);
		viewHolder.txtMyPlayer = (TextView) convertView.findViewById(R.id.row_bet_txtMyPlayer);
		viewHolder.txtChallengedPlayer = (TextView) convertView.findViewById(R.id.row_bet_txtChallengedPlayer);
	}

	/**
	 * Sets the events that will be executed in the row.
	 *
	 * @param position the selected rows position.
	 */
	private void setEvents(final int position)
	{
		final Bet betSelected = bets.get(position);
		
		viewHolderSelected.editBetValue.removeTextChangedListener(viewHolderSelected.betValueWatcher);
		int stake = betSelected.getValue();
		viewHolderSelected.editBetValue.setText(stake == 0 || stake == betSelected.getLowBet() || stake == betSelected.getMediumBet()
				|| stake == betSelected.getHighBet() ? "" : String.valueOf(stake));
		viewHolderSelected.editBetValue.addTextChangedListener(viewHolderSelected.betValueWatcher = new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				try
				{
					int selectedBetValue = Integer.parseInt(s.toString());
					int money = SessionData.getInstance().getLeague().getMyTeam().getMoney();
					// Typed amounts above the team's money are capped to it: with 300 money,
					// typing 500 stores 300. The field text itself is not rewritten.
					int betValue = selectedBetValue <= money ? selectedBetValue : money;
					betSelected.setValue(betValue);
				}
				// A cleared or non-numeric field leaves no typed amount.
				catch (Exception ex) { betSelected.setValue(0); }
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
		
		// Each amount button unchecks the other two, so at most one amount is selected at a time.
		viewHolderSelected.btnLowBet.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				viewHolderSelected.btnMediumBet.setChecked(false);
				viewHolderSelected.btnHighBet.setChecked(false);
				
				betSelected.setValue(betSelected.getLowBet());
				// Clicking a ToggleButton flips its own checked state, so clicking an already
				// checked amount unchecks it. Redrawing lets fillBetValues check the button again
				// from the stored value.
				notifyDataSetChanged();
			}
		});
		
		viewHolderSelected.btnMediumBet.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				viewHolderSelected.btnLowBet.setChecked(false);
				viewHolderSelected.btnHighBet.setChecked(false);
				
				betSelected.setValue(betSelected.getMediumBet());
				notifyDataSetChanged();
			}
		});
		
		viewHolderSelected.btnHighBet.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				viewHolderSelected.btnLowBet.setChecked(false);
				viewHolderSelected.btnMediumBet.setChecked(false);
				
				betSelected.setValue(betSelected.getHighBet());
				notifyDataSetChanged();
			}
		});
		
		viewHolderSelected.btnBet.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Recording the position lets a later resetBet act on this bet.
				betSelectedPosition = position;
				makeBet(betSelected);
			}
		});
		
		// Every selectable field opens the same context menu; the fragment tells the fields apart
		// by the view passed in.
		viewHolderSelected.txtPlayer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				createOpenContextMenuListener(v, position);
			}
		});
		
		viewHolderSelected.txtChallengedTeam.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				createOpenContextMenuListener(v, position);
			}
		});
		
		viewHolderSelected.txtMyPlayer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				createOpenContextMenuListener(v, position);
			}
		});
		
		viewHolderSelected.txtChallengedPlayer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				createOpenContextMenuListener(v, position);
			}
		});
	}

	/**
	 * Adds all of the elements of the specified collection to this list.
	 *
	 * @param collection the collection with the items to be added to the list.
	 */
	public void addAll(List<Bet> collection)
	{
		// Items are kept in bets, not in ArrayAdapter's own list; getCount and getView read only
		// bets. This does not notify, so callers must call notifyDataSetChanged to redraw.
		bets.addAll(collection);
	}

	/**
	 * Removes all of the elements from this list.
	 */
	@Override
	public void clear()
	{
		// Empties only bets; the view is not told, so callers must call notifyDataSetChanged.
		bets.clear();
	}

	/**
	 * Returns the number of bets in the list.
	 */
	@Override
	public int getCount()
	{
		// Counting bets keeps the row count in step with the list that getView reads.
		return bets.size();
	}

	/**
	 * Returns the view that is displayed in the row of the position indicated.
	 * 
	 * @param position
	 *            position of the bet in the list.
	 * @param convertView
	 *            the view to reuse, or null if a new one must be inflated.
	 * @param parent
	 *            the parent.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		
		// The holder pattern: views are looked up once when a row is inflated, then kept in the
		// tag for recycled rows.
		if (convertView == null)
		{
			LayoutInflater inflater = context.getLayoutInflater();
			// Passing false with the parent keeps layout params from the parent while the ListView
			// adds the row itself.
			convertView = inflater.inflate(R.layout.row_bet, parent, false);
			viewHolder = new ViewHolder();
			retrieveComponents(convertView, viewHolder);
			convertView.setTag(viewHolder);
		}
		
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The fill and event methods all work on viewHolderSelected, so it must point at this
		// row's holder before configureRow runs.
		viewHolderSelected = viewHolder;
		configureRow(position);
		
		return convertView;
	}

	/**
	 * Resets the values of the bet.
	 */
	public void resetBet()
	{
		// Needs betSelectedPosition to have been set by a row click; with NO_SELECTED_POSITION,
		// bets.get(-1) throws IndexOutOfBoundsException. Value 0 is what betValueIsSelected treats
		// as no amount chosen.
		bets.get(betSelectedPosition).setValue(0);
		bets.get(betSelectedPosition).setPlayer(null);
		bets.get(betSelectedPosition).setTeam(null);
		bets.get(betSelectedPosition).setChallengedTeam(null);
		bets.get(betSelectedPosition).setChallengedPlayer(null);
		notifyDataSetChanged();
	}

	/**
	 * Updates the fragment fields when an challenged player is selected.
	 *
	 * @param player the player
	 */
	public void updateChallengedPlayer(Player player)
	{
		// Same precondition as resetBet: a row must have been selected, otherwise bets.get(-1)
		// throws.
		bets.get(betSelectedPosition).setChallengedPlayer(player);
		notifyDataSetChanged();
	}

	/**
	 * Updates the fragment fields when an challenged team is selected.
	 *
	 * @param team the team.
	 */
	public void updateChallengedTeam(Team team)
	{
		bets.get(betSelectedPosition).setChallengedTeam(team);
		notifyDataSetChanged();
	}

	/**
	 * Updates the fragment fields when an my player is selected.
	 *
	 * @param player the player
	 */
	public void updateMyPlayer(Player player)
	{
		bets.get(betSelectedPosition).setPlayer(player);
		notifyDataSetChanged();
	}

	/**
	 * Updates the fragment fields when an player is selected.
	 *
	 * @param player the player
	 */
	public void updatePlayer(Player player)
	{
		// Writes the same field as updateMyPlayer; type 2 and type 4 bets both keep their chosen
		// player there.
		bets.get(betSelectedPosition).setPlayer(player);
		notifyDataSetChanged();
	}
}
