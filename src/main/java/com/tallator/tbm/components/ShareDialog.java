/*
 * Lists the installed apps that accept a plain-text send intent and shares an invitation to the
 * session's current league with the app the user taps. onCreate builds the intent first because
 * queryShareApps needs it. prependPreferredApps then reorders the queried list, and setupList
 * hands that same list to the adapter. One shareIntent is kept and reused: the query sees only its
 * action and type, and each tap adds the message, launcher category, flags and explicit component
 * before starting the activity. Each tap is also reported to analytics.
 */
package com.tallator.tbm.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.data.League;
import com.tallator.tbm.util.analytics.AnalyticsConstants;
import com.tallator.tbm.util.analytics.AnalyticsManager;

import java.util.List;

public class ShareDialog extends Dialog {
	private TextView titleText;
	private ListView appList;

	private ShareAdapter adapter;

	private Activity activity;
	/**
	 * Selects the title. Only 1 is handled; any other value leaves the title empty.
	 */
	private int shareType;

	private List<ResolveInfo> apps;
	private Intent shareIntent;

	public ShareDialog(Activity oActivity, int iShareType) {
		super(oActivity, R.style.DialogTheme);

		this.activity = oActivity;
		this.shareType = iShareType;
	}

	/**
	 * Scans for the first entry whose package name starts with the given prefix, removes it from
	 * apps and returns it, or returns null when nothing matches. Because it removes what it finds,
	 * calling it twice with the same prefix returns the first match and then the second.
	 */
	private ResolveInfo takeResolveInfo(String packageName) {
		ResolveInfo resolveInfo = null;

		for (int i = 0; i < apps.size(); i++) {
			resolveInfo = apps.get(i);
			if (resolveInfo.activityInfo.packageName.startsWith(packageName)) {
				apps.remove(i);
				break;
			} else {
				resolveInfo = null;
			}
		}

		return resolveInfo;
	}

	private void findViews() {
		titleText = (TextView) findViewById(R.id.dialog_share_txtTitle);
		appList = (ListView) findViewById(R.id.dialog_share_listApps);
	}

	/**
	 * Known packages map to short names, and any other package is reported by its full name. The
	 * result is appended to the share-other action constant.
	 */
	private void trackShare(ActivityInfo activityInfo) {
		String sAction = "";
		String packageName = activityInfo.packageName;

		switch (packageName) {
			case "com.facebook.katana":
				sAction = "facebook";
				break;

			case "com.facebook.orca":
				sAction = "facebookMessenger";
				break;

			case "com.twitter.android":
				sAction = "twitter";
				break;

			case "com.whatsapp":
				sAction = "whatsapp";
				break;

			default:
				sAction = packageName;
				break;
		}

		AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_LEAGUE_SHARE_OTHER + sAction);
	}

	private void createShareIntent() {
		// Intent to open all applications that could send plain text.
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
	}

	private void shareTo(ActivityInfo activityInfo) {
		// Obtain the packagename and name to ensure that they will be open when pressed
		ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);

		String shareMessage = null;
		// Twitter targets get the shorter message with the web link; every other app gets the full
		// message with both store links.
		if (activityInfo.packageName.startsWith("com.twitter.android")) {
			shareMessage = buildTwitterMessage();
		} else {
			shareMessage = buildShareMessage();
		}

		// Add the message to the intent
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
		// On each tap the extra, the flags and the component are replaced, and the category set
		// already holds the launcher entry after the first tap, so reusing the intent doesn't pile
		// up old values.
		shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		shareIntent.setComponent(name);

		// The dialog stays open after the chosen app is launched.
		activity.startActivity(shareIntent);
	}

	private void setTitle() {
		String titleString = "";

		switch (shareType) {
			case 1:
				// A null session league would throw here when shareType is 1.
				League league = SessionData.getInstance().getLeague();
				titleString = activity.getString(R.string.LEAGUE_MENU_SHARE_TITLE, league.getName());
				break;
		}

		titleText.setText(titleString);
	}

	private String buildShareMessage() {
		String tradebasketballn = activity.getString(R.string.app_name);
		League league = SessionData.getInstance().getLeague();
		String leagueName = league.getName();
		String password = league.getPass();
		String googlePlayLink = activity.getString(R.string.GOOGLE_PLAY_URL);
		String iTunesLink = activity.getString(R.string.ITUNES_URL);

		String sharingMessage = null;
		// A non-null, non-empty password marks a private league and is passed as a format
		// argument. A null or empty one takes the public text, which has one argument fewer.
		if (password != null && !password.isEmpty()) {
			// The league is Private.
			sharingMessage = activity.getString(R.string.LEAGUE_PRIVATE_SHARE_MESSAGE, tradebasketballn, leagueName, password, googlePlayLink, iTunesLink);
		} else {
			// The league is Public. There is no password.
			sharingMessage = activity.getString(R.string.LEAGUE_PUBLIC_SHARE_MESSAGE, tradebasketballn, leagueName, googlePlayLink, iTunesLink);
		}

		return sharingMessage;
	}

	private String buildTwitterMessage() {
		String shareMessage = null;
		League league = SessionData.getInstance().getLeague();
		String leagueName = league.getName();
		String password = league.getPass();
		String url = activity.getString(R.string.WEB_3BM_URL);

		if (password != null && !password.isEmpty()) {
			// The league is Private
			shareMessage = activity.getString(R.string.LEAGUE_PRIVATE_SHARE_MESSAGE_TWITTER, leagueName, password, url);
		} else {
			// The league is Public. There is no password.
			shareMessage = activity.getString(R.string.LEAGUE_PUBLIC_SHARE_MESSAGE_TWITTER, leagueName, url);
		}

		return shareMessage;
	}

	private void queryShareApps() {
		PackageManager pm = activity.getPackageManager();
		apps = pm.queryIntentActivities(shareIntent, 0);
	}

	/**
	 * Each app found is inserted at index 0, so the last insert ends up first. With all five
	 * found, the list starts with whatsapp, twitter, the second twitter entry, facebook and
	 * messenger, followed by the other apps in query order. Any app not found is skipped.
	 */
	private void prependPreferredApps() {
		// Extract Facebook, Facebook Messenger, Twitter and WhatsApp (if they are available)
		// This operation is intended to put the apps at the beginning of the list
		ResolveInfo facebook = takeResolveInfo("com.facebook.katana");
		ResolveInfo facebookMessenger = takeResolveInfo("com.facebook.orca");
		ResolveInfo twitter = takeResolveInfo("com.twitter.android");
		// Twitter may offer a second share target
		ResolveInfo secondTwitter = takeResolveInfo("com.twitter.android");
		ResolveInfo whatsapp = takeResolveInfo("com.whatsapp");

		if (facebookMessenger != null) {
			apps.add(0, facebookMessenger);
		}

		if (facebook != null) {
			apps.add(0, facebook);
		}

		if (secondTwitter != null) {
			apps.add(0, secondTwitter);
		}

		if (twitter != null) {
			apps.add(0, twitter);
		}

		if (whatsapp != null) {
			apps.add(0, whatsapp);
		}
	}

	private void setupList() {
		// The adapter wraps the reordered list, so list positions follow the order set above.
		adapter = new ShareAdapter(apps);
		appList.setAdapter(adapter);

		appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Get corresponding packagename for each appname.
				ResolveInfo info = adapter.getItem(position);
				ActivityInfo activityInfo = info.activityInfo;

				trackShare(activityInfo);
				shareTo(activityInfo);
			}
		});
	}

	@Override
	protected void onCreate(Bundle oSavedInstanceState) {
		super.onCreate(oSavedInstanceState);
		setContentView(R.layout.dialog_share);

		findViews();
		setTitle();

		createShareIntent();
		queryShareApps();
		prependPreferredApps();

		setupList();
	}

	class ShareAdapter extends ArrayAdapter<ResolveInfo> {
		/**
		 * A non-static inner class, so it can reach the enclosing dialog's activity for the
		 * package manager and the inflater.
		 */
		private PackageManager pm = activity.getPackageManager();

		ShareAdapter(List<ResolveInfo> apps) {
			super(activity, R.layout.row_share, apps);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ShareAdapterViewHolder holder = null;

			// Rows are recycled: a new row is inflated, and its views cached in a holder tag, only
			// when no convertView is offered. The label and icon are reloaded from the package
			// manager on every bind.
			if (row == null) {
				LayoutInflater inflater = activity.getLayoutInflater();
				row = inflater.inflate(R.layout.row_share, parent, false);

				holder = new ShareAdapterViewHolder();
				holder.label = (TextView) row.findViewById(R.id.share_row_txtApp);
				holder.icon = (ImageView) row.findViewById(R.id.share_row_imgIcon);

				row.setTag(holder);
			} else {
				holder = (ShareAdapterViewHolder) row.getTag();
			}

			holder.label.setText(getItem(position).loadLabel(pm));
			holder.icon.setImageDrawable(getItem(position).loadIcon(pm));

			return row;
		}

		private class ShareAdapterViewHolder {
			TextView label;
			ImageView icon;
		}
	}
}
