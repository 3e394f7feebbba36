package com.tallator.tbm.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.tallator.tbm.MyApplication;
import com.tallator.tbm.R;
import com.tallator.tbm.data.ClassificationItem;
import com.tallator.tbm.data.Player;
import com.tallator.tbm.data.Team;

import java.text.NumberFormat;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Static helpers that all read MyApplication.getAppContext(), so they can only be used once the
 * application context is available.
 */
public class Util {

	// Variables estáticas para determinar cuándo es mejor mostrar un Toast de muy corta
	// o muy larga duración según el tamaño del mensaje que se quiere mostrar.
	public static final int MESSAGE_SIZE_MAX_FOR_SHORT_TOAST = 50;


	//
	// MÉTODOS ESTÁTICOS
	//

	/**
	 * Creates the intent to open Facebook app (if it is installed) or Facebook web if the app
	 * cannot be opened.
	 * @return the intent to open facebook.
	 */
	public static Intent createIntentToOpenFacebook() {
		// Open in app.
		String facebookUrl = MyApplication.getAppContext().getString(R.string.TBM_FACEBOOK_APP_URL);
		// The app URL is tried first. The browser URL is used only when no installed activity can
		// handle it, and that fallback is returned without a check of its own.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
		if (!intentHasAvailableActivities(intent)) {
			// If not installed, do in browser.
			facebookUrl = MyApplication.getAppContext().getString(R.string.TBM_FACEBOOK_BROWSER_URL);
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
		}
		return intent;
	}

	/**
	 * Creates the intent to open Google Play app or web (if the app cannot be opened).
	 * @return the intent to open Google Play.
	 */
	public static Intent createIntentToOpenGooglePlay() {
		// Open in app.
		String googlePlayUrl = MyApplication.getAppContext().getString(R.string.TBM_GOOGLE_PLAY_APP_URL);
		// Same app-then-browser fallback as for Facebook.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayUrl));
		if (!intentHasAvailableActivities(intent)) {
			// If not installed, do in browser.
			googlePlayUrl = MyApplication.getAppContext().getString(R.string.TBM_GOOGLE_PLAY_BROWSER_URL);
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayUrl));
		}
		return intent;
	}

	/**
	 * Creates the intent to open Twitter app (if it is installed) or Twitter web if the app
	 * cannot be opened.
	 * @return the intent to open twitter.
	 */
	public static Intent createIntentToOpenTwitter() {
		// Open in app.
		String twitterUrl = MyApplication.getAppContext().getString(R.string.TBM_TWITTER_APP_URL);
		// Same app-then-browser fallback as for Facebook.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterUrl));
		if (!intentHasAvailableActivities(intent)) {
			// If not installed, do in browser.
			twitterUrl = MyApplication.getAppContext().getString(R.string.TBM_TWITTER_BROWSER_URL);
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterUrl));
		}
		return intent;
	}

	/**
	 * Creates the intent to open the given Twitter user's profile.
	 * @param userName the user name without the @.
	 * @return the intent to open twitter.
	 */
	public static Intent createIntentToOpenTwitterUser(String userName) {
		// The name is appended unencoded, so it must be the bare handle with no '@' or slash. No
		// check is made that anything can handle the intent.
		String twitterUserUrl = "https://twitter.com/" + userName;
		return new Intent(Intent.ACTION_VIEW, Uri.parse(twitterUserUrl));
	}

	/**
	 * Obtiene el equipo de la lista con el nombre indicado.
	 * @param name a buscar.
	 * @param items lista donde buscar el equipo.
	 * @return el equipo si lo encuentra y null si no.
	 */
	public static Team getTeamByName(final String name, final List<ClassificationItem> items) {
		Team team = null;
		for(int i=0; i< items.size(); i++) {
			team = items.get(i).getTeam();
			if (team.getName().equalsIgnoreCase(name)) {
				break;
			} else {
				// Reset on each mismatch so that a list with no match, or an empty list, returns
				// null rather than the last team examined. The break keeps the first
				// case-insensitive match.
				team = null;
			}
		}
		return team;
	}

	/**
	 * Obtiene el jugador de la lista con el nombre indicado.
	 * @param name a buscar.
	 * @param players lista de players donde buscar al jugador.
	 * @return el jugador si lo encuentra y null si no.
	 */
	public static Player getPlayerByName(final String name, final List<Player> players) {
		Player player = null;
		for(int i=0; i< players.size(); i++) {
			// Comparison ignores case, and with duplicate names the first one in the list wins.
			if (players.get(i).getName().equalsIgnoreCase(name)) {
				player = players.get(i);
				break;
			}
		}
		return player;
	}

	/**
	 * @return TRUE si la app tiene conexión a Internet o FALSE en caso contrario.
	 */
	public static boolean isOnline() {
		ConnectivityManager connMgr = (ConnectivityManager) MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, hence the null check
		// before isConnected.
		return (netInfo != null && netInfo.isConnected());
	}

	/**
	 * Muestra un mensaje para indicar que el usuario está usando una función que requiere
	 * conexión y en ese momento no la tiene.
	 */
	public static void showOfflineMessage() {
		showToast(R.string.UTIL_OFFLINE);
	}

	/**
	 * Muestra texto formateado como una moneda de euro sin decimales sin importar cuál
	 * sea la moneda por defecto de este dispositivo.
	 * @param valueInEuros cantidad.
	 * @return texto formateado como euros.
	 */
	public static String showCurrencyValue(int valueInEuros) {
		// Only the " €" suffix is fixed; grouping follows the device locale. For example, 1143020
		// shows as "1,143,020 €" in an English locale and "1.143.020 €" in a Spanish one.
		NumberFormat numberFormat = NumberFormat.getNumberInstance();
		numberFormat.setMaximumFractionDigits(0);
		return numberFormat.format(valueInEuros) + " €";
	}

	/**
	 * Displays a short-duration Toast with the string that has the given ID.
	 * @param msgId ID de string con el mensaje a mostrar.
	 */
	public static void showToast(int msgId) {
		// This overload is always short, whatever the message length, unlike showToast(String).
		showToast(MyApplication.getAppContext().getString(msgId), false);
	}

	/**
	 * Displays a Toast with the given message, choosing the best duration of
	 * the Toast according to the message size.
	 * @param msg Mensaje a mostrar.
	 */
	public static void showToast(String msg) {
		// The limit is inclusive: a 50-character message is short and a 51-character one is long.
		int duration = msg.length() <= MESSAGE_SIZE_MAX_FOR_SHORT_TOAST ?
				Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
		Toast.makeText(MyApplication.getAppContext(), msg, duration).show();
	}

	/**
	 * Displays a Toast with long duration with the string that has the given ID.
	 * @param msgId ID de string con el mensaje a mostrar.
	 */
	public static void showToastLong(int msgId) {
		showToast(MyApplication.getAppContext().getString(msgId), true);
	}

	/**
	 * Displays a Toast with the given message.
	 * @param msg Mensaje a mostrar.
	 * @param longDuration si es TRUE se muestra con duración larga, corta si es FALSE.
	 */
	public static void showToast(String msg, boolean longDuration) {
		int duration = longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
		Toast.makeText(MyApplication.getAppContext(), msg, duration).show();
	}

	/**
	 * Can be called from any thread. The Toast is posted to the activity's UI thread because it
	 * needs a thread with a Looper. Uses the same 50-character duration rule as showToast(String).
	 */
	public static void showToastInBackground(final Activity activity, final String msg) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int duration = msg.length() <= MESSAGE_SIZE_MAX_FOR_SHORT_TOAST ?
						Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
				Toast.makeText(activity, msg, duration).show();
			}
		});
	}

	/**
	 * Verifica si un email es válido o no.
	 * @param email email que se desea verificar.
	 * @return TRUE si email es válido o FALSE si no.
	 */
	public static boolean myEmailValidation(final String email){
		boolean ret = true;
		// Surrounding whitespace is accepted because of the trim, but any inner space character
		// rejects the address.
		String emailTrimed = email.trim();
		if (    !emailTrimed.contains("@")
				|| StringUtils.countMatches(emailTrimed, "@") > 1
				|| emailTrimed.contains(" ")) {

			ret = false;
		} else {
			// Analizo la parte local del email.
			String localPart = emailTrimed.substring(0,emailTrimed.indexOf("@"));
			if (localPart.isEmpty()) {
				ret = false;
			} else {
				// Analizo el dominio.
				String domain = emailTrimed.substring(emailTrimed.indexOf("@") + 1);
				if (domain.isEmpty() || !domain.contains(".")) {
					ret = false;
				} else {
					String domainName = domain.substring(0,domain.lastIndexOf("."));
					String domainExtensionName = domain.substring(domain.lastIndexOf(".") + 1);
					if (domainName.isEmpty() || domainExtensionName.isEmpty()) {
						ret = false;
					}
				}
			}
		}
		if (!ret) {
			Crashlytics.log("Email no válido: " + emailTrimed);
			Crashlytics.logException(new Exception());
		}
		return ret;
	}

	/**
	 * Checks if the given intent has any activity to resolve it.
	 * @param intent the intent that I want to resolve.
	 * @return TRUE if intent can be resolved and FALSE, otherwise.
	 */
	public static boolean intentHasAvailableActivities(final Intent intent) {
		final PackageManager manager = MyApplication.getAppContext().getPackageManager();
		// MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which
		// startActivity requires for implicit intents. A non-empty result therefore means the
		// intent can be launched.
		final List<ResolveInfo> activities = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return activities.size() > 0;
	}

}
