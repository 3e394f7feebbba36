/*
 * Holds in-app purchase product ids and their request codes. It also builds strings used around
 * purchases: the billing public key, a per-purchase developer payload and a text dump of an
 * Inventory. The no-ads state is kept both in SessionData and in the default SharedPreferences,
 * and isNoAdsPurchased reports true when either one is set.
 */
package com.tallator.tbm.util.inapp_purchase;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.tallator.tbm.MyApplication;
import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.data.League;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class IabManager
{
	public static final String TAG = "IabManager";

	// Constantes con los identificadores de compras
	public static final String SKU_ACCEPT_CLAUSE                    = "cobrar_clausula";
	public static final String SKU_ADD_MONEY                        = "ingresar_dinero";
	public static final String SKU_INCREASE_CLAUSE                  = "subir_clausula";
	public static final String SKU_NO_ADS                           = "quitar_publicidad";
	public static final String SKU_PLAYER_IN_MARKET_WARNING         = "avisar_jugador_mercado";
	public static final String SKU_REJECT_CLAUSE                    = "derecho_tanteo";
	public static final String SKU_SHOW_OPPONENTS_INFO_ALL_LEAGUES  = "titulares_rivales_todas_ligas";
	public static final String SKU_SHOW_OPPONENTS_INFO_ONE_LEAGUE   = "titulares_rivales_una_liga";
	public static final String SKU_SIXTH_MAN                        = "sexto_hombre";

	/**
	 * This id is not in retrieveAllProducts and has no request code, so getRequestCode gives 0 for
	 * it.
	 */
	public static final String SKU_ADD_MONEY_TWITTER                = "ingresar_dinero_twitter";

	// Códigos de petición de cada compra
	private static final int REQUEST_CODE_IAP_ACCEPT_CLAUSE = 4;
	private static final int REQUEST_CODE_IAP_ADD_MONEY = 8;
	private static final int REQUEST_CODE_IAP_INCREASE_CLAUSE = 2;
	private static final int REQUEST_CODE_IAP_NO_ADS = 9;
	private static final int REQUEST_CODE_IAP_PLAYER_IN_MARKET_WARNING = 5;
	private static final int REQUEST_CODE_IAP_REJECT_CLAUSE = 3;
	private static final int REQUEST_CODE_IAP_SHOW_OPPONENT_INFO_ALL_LEAGUES = 7;
	private static final int REQUEST_CODE_IAP_SHOW_OPPONENTS_INFO_ONE_LEAGUE = 6;
	private static final int REQUEST_CODE_IAP_SIXTH_MAN = 1;

	private static final String PREFERENCES_NO_ADS_PURCHASED = "PREFERENCES_NO_ADS_PURCHASED";
	/**
	 * Appended after every entry written by createStringForProductsAndPurchases.
	 */
	private static final String SEPARATOR = "\n\n --------- \n\n";


	/**
	 * Joins six string resources in the order 1 to 6; changing that order changes the resulting
	 * key.
	 */
	public static String createBase64encodedPublicKey()
	{
		Context context = MyApplication.getAppContext();
		return   context.getString(R.string.BASE64_ENCODED_PUBLIC_KEY_1)
				+ context.getString(R.string.BASE64_ENCODED_PUBLIC_KEY_2)
				+ context.getString(R.string.BASE64_ENCODED_PUBLIC_KEY_3)
				+ context.getString(R.string.BASE64_ENCODED_PUBLIC_KEY_4)
				+ context.getString(R.string.BASE64_ENCODED_PUBLIC_KEY_5)
				+ context.getString(R.string.BASE64_ENCODED_PUBLIC_KEY_6);
	}


	/**
	 * Builds sku_timestamp_userId_teamId_requestCode, where the timestamp has 17 digits down to
	 * milliseconds. For example, SKU_SIXTH_MAN with user 42, no current league and code 1 gives
	 * sexto_hombre_<timestamp>_42_0_1.
	 */
	public static String createPurchaseDeveloperPayload(String sku, int requestCode)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
		// Formatting in GMT keeps the timestamp independent of the device time zone.
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date date = new Date();

		int userId = SessionData.getInstance().getUser().getUserId();
		League myLeague = SessionData.getInstance().getLeague();
		// Without a league the team part is 0, but a user must be set, since getUser() is not
		// checked for null.
		int myTeamId = myLeague != null ? myLeague.getMyTeam().getTeamId() : 0;

		String developerPayload = sku + "_" + sdf.format(date) + "_" + userId + "_" + myTeamId + "_" + requestCode;

		Log.d(TAG, "PurchaseDeveloperPayload: " + developerPayload);

		return developerPayload;
	}


	/**
	 * Writes a products section and then a purchases section, both walking retrieveAllProducts.
	 * SKUs with no details in the inventory are skipped. A purchased SKU is described by its
	 * SkuDetails text, not by its purchase data.
	 */
	public static String createStringForProductsAndPurchases(Inventory inventory)
	{
		List<String> productsSkus = retrieveAllProducts();
		SkuDetails skuProduct;
		String productsAndPurchasesInfo = "-- PRODUCTOS --\n\n";

		for (int i = 0; i < productsSkus.size(); i++)
		{
			skuProduct = inventory.getSkuDetails(productsSkus.get(i));
			if (skuProduct != null) productsAndPurchasesInfo += skuProduct.toString() + SEPARATOR;
		}

		productsAndPurchasesInfo += "-- COMPRAS --\n\n";

		for (int i = 0; i < productsSkus.size(); i++)
		{
			final String sku = productsSkus.get(i);
			if (inventory.hasPurchase(sku))
			{
				skuProduct = inventory.getSkuDetails(sku);
				if (skuProduct != null) productsAndPurchasesInfo += skuProduct.toString() + SEPARATOR;
			}
		}

		return productsAndPurchasesInfo;
	}


	public static int getRequestCode(String sku)
	{
		// An unknown SKU keeps this 0, while a null sku throws NullPointerException in the string
		// switch.
		int requestCode = 0;

		switch (sku)
		{
			case SKU_ACCEPT_CLAUSE:                 requestCode = REQUEST_CODE_IAP_ACCEPT_CLAUSE; break;
			case SKU_ADD_MONEY:                     requestCode = REQUEST_CODE_IAP_ADD_MONEY; break;
			case SKU_INCREASE_CLAUSE:               requestCode = REQUEST_CODE_IAP_INCREASE_CLAUSE; break;
			case SKU_NO_ADS:                        requestCode = REQUEST_CODE_IAP_NO_ADS; break;
			case SKU_PLAYER_IN_MARKET_WARNING:      requestCode = REQUEST_CODE_IAP_PLAYER_IN_MARKET_WARNING; break;
			case SKU_REJECT_CLAUSE:                 requestCode = REQUEST_CODE_IAP_REJECT_CLAUSE; break;
			case SKU_SHOW_OPPONENTS_INFO_ALL_LEAGUES: requestCode = REQUEST_CODE_IAP_SHOW_OPPONENT_INFO_ALL_LEAGUES; break;
			case SKU_SHOW_OPPONENTS_INFO_ONE_LEAGUE: requestCode = REQUEST_CODE_IAP_SHOW_OPPONENTS_INFO_ONE_LEAGUE; break;
			case SKU_SIXTH_MAN:                     requestCode = REQUEST_CODE_IAP_SIXTH_MAN; break;
		}

		return requestCode;
	}


	public static boolean isNoAdsPurchased()
	{
		// Returns true when the stored flag or the SessionData flag is set; either one alone is
		// enough.
		boolean adsEnabled = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).getBoolean(PREFERENCES_NO_ADS_PURCHASED, false);
		return adsEnabled || SessionData.getInstance().isEnabled();
	}


	public static List<String> retrieveAllProducts()
	{
		List<String> products = new ArrayList<>();
		products.add(SKU_SIXTH_MAN);
		products.add(SKU_INCREASE_CLAUSE);
		products.add(SKU_REJECT_CLAUSE);
		products.add(SKU_ACCEPT_CLAUSE);
		products.add(SKU_PLAYER_IN_MARKET_WARNING);
		products.add(SKU_SHOW_OPPONENTS_INFO_ONE_LEAGUE);
		products.add(SKU_SHOW_OPPONENTS_INFO_ALL_LEAGUES);
		products.add(SKU_ADD_MONEY);
		products.add(SKU_NO_ADS);

		return products;
	}


	/**
	 * Updates the session flag and the stored preference together, so isNoAdsPurchased sees the
	 * change at once, and the preference keeps the value.
	 */
	public static void saveNoAdsPurchasedInPreferences(boolean noAdsPurchased)
	{
		SessionData.getInstance().setEnabled(noAdsPurchased);

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).edit();
		editor.putBoolean(PREFERENCES_NO_ADS_PURCHASED, noAdsPurchased);
		editor.apply();
	}
}
