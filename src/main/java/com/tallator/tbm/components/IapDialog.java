/*
 * Shows a purchase prompt for one in-app product id, fills its title, description and price, and
 * passes buy clicks to an IapListener supplied by the caller. onCreate sets the layout, then calls
 * findViews before setupViews, setListeners and setupContent, because all three use the view
 * fields. The product id decides which texts appear, whether the all-leagues row is visible, which
 * price is shown and what the don't-show button stores. The two should-show methods read and
 * advance counters in the default shared preferences. The don't-show button writes the flags those
 * methods read.
 */
package com.tallator.tbm.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallator.tbm.MyApplication;
import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.util.inapp_purchase.Inventory;
import com.tallator.tbm.util.inapp_purchase.SkuDetails;

public class IapDialog extends Dialog {
	/**
	 * Computed once, when the class is initialized, so later changes to the session status don't
	 * change it. With status 3 it is 6, so the should-show checks pass only when the stored
	 * counter is 6, 12, 18 and so on. A status of 0 makes it 0, and the modulo in those checks
	 * would then throw ArithmeticException.
	 */
	private static final int showEvery = SessionData.getInstance().getStatus() * 2;

	private TextView closeButton;

	private TextView titleText;
	private TextView descriptionText;

	private Button buyButton;

	private TextView buyText;

	private LinearLayout contentLayout;

	private Button buyAllButton;

	private Button dontShowButton;

	private Activity activity;
	private String productId;
	private Inventory inventory;
	/**
	 * When true, the don't-show button is gone. Only the five-argument constructor can set it to
	 * false.
	 */
	private boolean hideDontShow;

	private IapListener listener;

	/**
	 * Used as title and description only when the product id matches none of the known cases. They
	 * stay null unless the four-argument override constructor set them.
	 */
	private String titleOverride;
	private String descriptionOverride;

	public interface IapListener {
		void onClickBuy();

		void onClickBuyAll();
	}

	/**
	 * Leaves the inventory null, so updatePrice shows the free string for every product, and the
	 * don't-show button is hidden.
	 */
	public IapDialog(Activity oActivity, String sProductId, IapListener iapListener) {
		super(oActivity, R.style.DialogTheme);

		this.activity = oActivity;
		this.productId = sProductId;
		this.inventory = null;
		this.hideDontShow = true;

		this.listener = iapListener;
	}

	public IapDialog(Activity oActivity, String sProductId, Inventory inventory, boolean hideDontShow, IapListener iapListener) {
		super(oActivity, R.style.DialogTheme);

		this.activity = oActivity;
		this.productId = sProductId;
		this.inventory = inventory;
		this.hideDontShow = hideDontShow;

		this.listener = iapListener;
	}

	/**
	 * The empty product id matches no case, so the override texts are used and the all-leagues
	 * section is hidden. With no inventory, the price reads as free.
	 */
	public IapDialog(Activity oActivity, String sTitleOverride, String sDescriptionOverride, IapListener iapListener) {
		super(oActivity, R.style.DialogTheme);

		this.activity = oActivity;
		this.productId = "";

		this.titleOverride = sTitleOverride;
		this.descriptionOverride = sDescriptionOverride;

		this.hideDontShow = true;

		this.listener = iapListener;
	}

	private void findViews() {
		closeButton = (TextView) findViewById(R.id.dialog_iap_btnClose);
		titleText = (TextView) findViewById(R.id.dialog_iap_txtTitle);
		descriptionText = (TextView) findViewById(R.id.dialog_iap_txtDescription);
		buyButton = (Button) findViewById(R.id.dialog_iap_btnBuy);
		buyText = (TextView) findViewById(R.id.dialog_iap_txtBuy);

		contentLayout = (LinearLayout) findViewById(R.id.dialog_iap_layoutAll);
		buyAllButton = (Button) findViewById(R.id.dialog_iap_btnBuyAll);

		dontShowButton = (Button) findViewById(R.id.dialog_iap_btnDontShow);
	}

	private void setupViews() {
		updateContentVisibility();
		updateDontShowVisibility();
	}

	private void updateContentVisibility() {
		// Only the two opponents-info products show the buy text and the row that holds
		// buyAllButton.
		if ("titulares_rivales_una_liga".equals(productId) || "titulares_rivales_todas_ligas".equals(productId)) {
			buyText.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.VISIBLE);
		} else {
			buyText.setVisibility(View.GONE);
			contentLayout.setVisibility(View.GONE);
		}
	}

	private void updateDontShowVisibility() {
		if (!hideDontShow) {
			dontShowButton.setVisibility(View.VISIBLE);
		} else {
			dontShowButton.setVisibility(View.GONE);
		}
	}

	private void setupContent() {
		updatePrice();
		setTitleAndDescription();
	}

	/**
	 * The twitter product always shows the free string. Any other product shows its SKU price from
	 * the inventory, or the free string when there is no inventory or the SKU is missing from it.
	 */
	private void updatePrice() {
		String priceText = "";

		if (productId.equalsIgnoreCase("ingresar_dinero_twitter")) {
			priceText = activity.getString(R.string.IAP_FREE);
		} else if (inventory != null) {
			SkuDetails skuDetails = inventory.getSkuDetails(productId);
			if (skuDetails != null) {
				priceText = skuDetails.getPrice();

				// For the single-league product, the all-leagues price also goes on buyAllButton.
				// If that SKU is missing, the button keeps the text from its layout.
				if (productId.equalsIgnoreCase("titulares_rivales_una_liga")) {
					SkuDetails allLeagueSkuDetails = inventory.getSkuDetails("titulares_rivales_todas_ligas");
					if (allLeagueSkuDetails != null) {
						String allLeaguePriceText = allLeagueSkuDetails.getPrice();
						buyAllButton.setText(allLeaguePriceText);
					}
				}
			} else {
				priceText = activity.getString(R.string.IAP_FREE);
			}
		} else {
			priceText = activity.getString(R.string.IAP_FREE);
		}

		buyButton.setText(priceText);
	}

	private void setTitleAndDescription() {
		switch (productId) {
			case "sexto_hombre":
				titleText.setText(R.string.IAP_SIXTH_MAN_TITLE);
				descriptionText.setText(R.string.IAP_SIXTH_MAN_DESCRIPTION);
				break;

			case "subir_clausula":
				titleText.setText(R.string.IAP_INCREASE_CLAUSE_TITLE);
				descriptionText.setText(R.string.IAP_INCREASE_CLAUSE_DESCRIPTION);
				break;

			case "derecho_tanteo":
				titleText.setText(R.string.IAP_REJECT_CLAUSE_TITLE);
				descriptionText.setText(R.string.IAP_REJECT_CLAUSE_DESCRIPTION);
				break;

			case "cobrar_clausula":
				titleText.setText(R.string.IAP_ACCEPT_CLAUSE_TITLE);
				descriptionText.setText(R.string.IAP_ACCEPT_CLAUSE_DESCRIPTION);
				break;

			case "avisar_jugador_mercado":
				titleText.setText(R.string.IAP_PLAYER_IN_MARKET_WARNING_TITLE);
				descriptionText.setText(R.string.IAP_PLAYER_IN_MARKET_WARNING_DESCRIPTION);
				break;

			case "titulares_rivales_una_liga":
			case "titulares_rivales_todas_ligas":
				titleText.setText(R.string.IAP_SHOW_OPPONENTS_INFO_TITLE);
				descriptionText.setText(R.string.IAP_SHOW_OPPONENTS_INFO_DESCRIPTION);
				break;

			case "ingresar_dinero":
				titleText.setText(R.string.IAP_ADD_MONEY_TITLE);
				descriptionText.setText(R.string.IAP_ADD_MONEY_DESCRIPTION);
				break;

			case "quitar_publicidad":
				titleText.setText(R.string.IAP_NO_ADS_TITLE);
				descriptionText.setText(R.string.IAP_NO_ADS_DESCRIPTION);
				break;

			case "ingresar_dinero_twitter":
				titleText.setText(R.string.IAP_ADD_MONEY_TWITTER_TITLE);
				descriptionText.setText(R.string.IAP_ADD_MONEY_TWITTER_DESCRIPTION);
				break;

			// Null overrides leave both labels empty, since TextView treats null text as empty.
			default:
				titleText.setText(titleOverride);
				descriptionText.setText(descriptionOverride);
				break;
		}
	}

	private void setListeners() {
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener, the click does nothing and the dialog stays open. Only the
				// twitter product is dismissed before the callback; every other product stays open
				// after it.
				if (listener != null) {
					if ("ingresar_dinero_twitter".equals(productId)) {
						dismiss();
					}

					listener.onClickBuy();
				}
			}
		});

		buyAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onClickBuyAll();
				}
			}
		});

		dontShowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the sixth-man and single-league opponents products store a flag; any other
				// product just closes.
				if ("sexto_hombre".equals(productId)) {
					disableSixthManDialog();
				} else if ("titulares_rivales_una_liga".equals(productId)) {
					disableOpponentInfoDialog();
				}

				dismiss();
			}
		});
	}

	private void disableSixthManDialog() {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("PREFERENCES_SHOW_DIALOG_SIXTH_MAN", false);
		editor.apply();
	}

	private void disableOpponentInfoDialog() {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("PREFERENCES_SHOW_DIALOG_OPPONENT_INFO", false);
		editor.apply();
	}

	/**
	 * Reads and advances a stored counter on every call, so a call that doesn't lead to showing
	 * the dialog still counts. The counter starts at 1 and is saved before returning. With
	 * showEvery 6, the first five calls return false and the sixth returns true, unless the
	 * don't-show flag has been set to false.
	 */
	public boolean shouldShowSixthManDialog() {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
		boolean show = preferences.getBoolean("PREFERENCES_SHOW_DIALOG_SIXTH_MAN", true);

		int counter = preferences.getInt("PREFERENCES_SHOW_DIALOG_SIXTH_MAN_COUNT", 1);
		show = show && (counter % showEvery == 0);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("PREFERENCES_SHOW_DIALOG_SIXTH_MAN_COUNT", counter + 1);
		editor.apply();

		return show;
	}

	public boolean shouldShowOpponentInfoDialog() {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
		boolean show = preferences.getBoolean("PREFERENCES_SHOW_DIALOG_OPPONENT_INFO", true);

		// Uses its own counter, separate from the sixth-man one and stored under a key different
		// from the flag key.
		int counter = preferences.getInt("PREFERENCES_SHOW_DIALOG_OPPONENTS_INFO_COUNT", 1);
		show = show && (counter % showEvery == 0);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("PREFERENCES_SHOW_DIALOG_OPPONENTS_INFO_COUNT", counter + 1);
		editor.apply();

		return show;
	}

	@Override
	public void onBackPressed() {
		// Dialog cancels itself here only when it is cancelable, so the explicit dismiss closes it
		// either way.
		super.onBackPressed();
		this.dismiss();
	}

	@Override
	protected void onCreate(Bundle oSavedInstanceState) {
		super.onCreate(oSavedInstanceState);
		// The layout must be set before findViews, or every lookup returns null.
		setContentView(R.layout.dialog_iap);

		findViews();
		setupViews();
		setListeners();
		setupContent();
	}
}
