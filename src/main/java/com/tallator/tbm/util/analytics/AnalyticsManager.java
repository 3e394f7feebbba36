package com.tallator.tbm.util.analytics;

import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tallator.tbm.MyApplication;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.data.User;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Clase que gestiona el envío de datos de seguimiento de la app mediante Google Analytics.
 */
public class AnalyticsManager {

	// Fichero de propiedades que incluye un mapeo entre nombres de clases y paths.
	private static volatile Properties properties = null;


	/**
	 * Loads the class-name-to-path properties from the assets.
	 */
	private synchronized static void createProperties() {
		// The check is repeated inside the synchronized method so that concurrent first calls load
		// the file only once. On IOException the map stays empty and is not retried, so every
		// lookup falls back to the class name.
		if (properties == null) {
			Properties loaded = new Properties();
			try (InputStream in = MyApplication.getAppContext().getAssets().open("AnalyticsClassMap.properties")) {
				loaded.load(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
			properties = loaded;
		}
	}

	/**
	 * @return the app Tracker.
	 */
	private static Tracker getAppTracker() {
		// Requires the application context to be the MyApplication instance, or the cast fails.
		return ((MyApplication) MyApplication.getAppContext()).getTracker(MyApplication.TrackerId.APP_TRACKER);
	}

	/**
	 * @return mapeo de nombre de clase y path.
	 */
	private static Properties getProperties() {
		if (properties == null) {
			createProperties();
		}
		return properties;
	}

	/**
	 * Envía un evento no dependiente de ninguna vista de la app.
	 * @param eventName el nombre del evento.
	 */
	public static void sendEvent(String eventName) {
		sendTracker(eventName);
		Log.i("sendEvent", eventName);
	}

	/**
	 * Envía un evento de visualización de una Activity, Dialog, Fragment, ...
	 * @param activity Activity/Dialog/Fragment/... padre de la vista.
	 */
	public static void sendScreenView(Object activity) {
		// Keys in the map are canonical class names, with nested classes joined by '.'.
		sendScreenViewByClassName(activity.getClass().getCanonicalName());
	}

	/**
	 * Envía un evento de visualización de una Activity, Dialog, Fragment, ...
	 * @param className el nombre de la clase que contiene la vista.
	 */
	public static void sendScreenViewByClassName(String className) {
		String path = getProperties().getProperty(className);
		// A missing or empty mapping falls back to the raw class name.
		if (path == null || "".equalsIgnoreCase(path)) {
			path = className;
		}
		sendTracker(path);
		Log.i("sendScreenView", path);
	}

	/**
	 * Envía el evento a través de Google Analytics.
	 * @param name nombre del evento.
	 */
	private static void sendTracker(String name) {

		// Asigno el nombre al tracker.
		Tracker appTracker = getAppTracker();
		appTracker.setScreenName(name);

		// Añado el ID de usuario si hay un usuario.
		User user = SessionData.getInstance().getUser();
		if (user != null) {
			// The user id is sent only when a session user exists.
			appTracker.set("&uid", user.getUserId() + "");
		}

		// Finalmente lo envío a Google Analytics.
		appTracker.send(new HitBuilders.AppViewBuilder().build());

	}

}
