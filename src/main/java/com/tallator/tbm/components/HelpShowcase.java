/*
 * Shows a one-time help overlay that points at a view in an activity, using the ShowcaseView
 * library, and records in the default shared preferences that it was seen. A numeric helpId
 * selects three things through parallel switches: the preference flag that decides whether to
 * show, the string resource for the text, and the flag to clear once the overlay closes. show()
 * checks the flag and builds the overlay; when the overlay hides, the flag is cleared and the
 * optional close listener runs. isShowing tells whether an overlay built here is still open.
 */
package com.tallator.tbm.components;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.tallator.tbm.R;

public class HelpShowcase {
    private Activity activity;
    private String message;
    /**
     * Key into the three switches below, which all handle the same values: 10, 20, 30, 40, 50 to
     * 55, 60 and 61. Any other value never shows and gets an empty message, and a new help topic
     * needs the same case in all three switches.
     */
    private int helpId;
    /**
     * Id of the view the overlay highlights. It is resolved against the activity only when show
     * builds the target.
     */
    private int targetViewId;
    /**
     * Set when an overlay is built and cleared in the hide callback, so callers can tell whether a
     * help overlay still covers the screen.
     */
    private boolean showing;
    private OnCloseListener closeListener;
    private SharedPreferences preferences;

    public interface OnCloseListener {
        void onClose();
    }

    public HelpShowcase(int helpId, int targetViewId, Activity activity, OnCloseListener closeListener) {
        this.activity = activity;
        this.helpId = helpId;
        this.targetViewId = targetViewId;
        this.closeListener = closeListener;

        // Obtained once here and reused by shouldShowHelp and markHelpShown, so both read and
        // write the same flags.
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);

        // The message is resolved in the constructor. An unknown helpId gives 0, and 0 is never
        // passed to getString, so the text falls back to an empty string.
        int messageResourceId = getMessageResId();
        if (messageResourceId != 0) {
            this.message = activity.getString(messageResourceId);
        } else {
            this.message = "";
        }
    }

    /**
     * Each flag defaults to true when absent, so on first use every help is shown once; it becomes
     * false only through markHelpShown. For an unknown helpId the method returns false, so show
     * does nothing.
     */
    private boolean shouldShowHelp() {
        boolean shouldShow = false;

        switch (helpId) {
            case 10: {
                shouldShow = preferences.getBoolean("PREFERENCES_SHOW_HELP_LEAGUE_SELECTION", true);
                break;
            }
            case 20: {
                shouldShow = preferences.getBoolean("PREFERENCES_SHOW_HELP_LEAGUE_MENU", true);
                break;
            }
            case 30: {
                shouldShow = preferences.getBoolean("PREFERENCES_SHOW_HELP_BETS", true);
                break;
            }
            case 40: {
                shouldShow = preferences.getBoolean("PREFERENCES_SHOW_HELP_CLASSIFICATION", true);
                break;
            }
            case 50: {
                shouldShow = preferences.getBoolean("PREFERENCES_SHOW_HELP_TEAM", true);
                break;
            }
            case 51: {
                shouldShow = preferences.getBoolean("PREFERENCES_SHOW_HELP_TEAM_BUDGET", true);
                break;
            }
            case 52: {
                shouldShow = preferences.getBoolean("PREFERENCES_SHOW_HELP_TEAM_OPPONENT", true);
                break;
            }
            case 53: {
                shouldShow = preferences.getBoolean("PREFERENCES_SHOW_HELP_TEAM_TACTIC", true);
                break;
            }
            case 54: {
                shouldShow = preferences.getBoolean("PREFERENCES_SHOW_HELP_TEAM_CONFIRM_STARTERS", true);
                break;
            }
            case 55: {
                shouldShow = preferences.getBoolean("PREFERENCES_SHOW_HELP_TEAM_WORKOUT", true);
                break;
            }
            case 60: {
                shouldShow = preferences.getBoolean("PREFERENCES_SHOW_HELP_PLAYER_INCREASE_CLAUSE", true);
                break;
            }
            case 61: {
                shouldShow = preferences.getBoolean("PREFERENCES_SHOW_HELP_PLAYER_REJECT_OR_ACCEPT_CLAUSE", true);
                break;
            }
        }

        return shouldShow;
    }

    /**
     * Returns 0 when helpId has no case, which the constructor treats as having no message.
     */
    private int getMessageResId() {
        int resId = 0;

        switch (helpId) {
            case 10: {
                resId = R.string.LEAGUES_HELP_CREATE_OR_JOIN_MESSAGE;
                break;
            }
            case 20: {
                resId = R.string.LEAGUE_MENU_HELP_MESSAGE;
                break;
            }
            case 30: {
                resId = R.string.BETS_HELP_MESSAGE;
                break;
            }
            case 40: {
                resId = R.string.CLASSIFICATION_HELP_MESSAGE;
                break;
            }
            case 50: {
                resId = R.string.TEAM_HELP_MY_TEAM_MESSAGE;
                break;
            }
            case 51: {
                resId = R.string.TEAM_HELP_MY_BUDGET_MESSAGE;
                break;
            }
            case 52: {
                resId = R.string.TEAM_HELP_OPPONENT_TEAM_MESSAGE;
                break;
            }
            case 53: {
                resId = R.string.TEAM_HELP_TACTIC_MESSAGE;
                break;
            }
            case 54: {
                resId = R.string.TEAM_HELP_CONFIRM_STARTERS_MESSAGE;
                break;
            }
            case 55: {
                resId = R.string.TEAM_HELP_WORKOUT_MESSAGE;
                break;
            }
            case 60: {
                resId = R.string.PLAYER_DETAILS_HELP_INCREASE_CLAUSE_MESSAGE;
                break;
            }
            case 61: {
                resId = R.string.PLAYER_DETAILS_HELP_ACCEPT_OR_REJECT_CLAUSE_MESSAGE;
                break;
            }
        }

        return resId;
    }

    /**
     * Writes false under the same key that shouldShowHelp reads for this helpId, so later calls to
     * show for that id are skipped. For an unknown helpId no key is put and apply commits an empty
     * edit.
     */
    private void markHelpShown() {
        SharedPreferences.Editor editor = preferences.edit();

        switch (helpId) {
            case 10: {
                editor.putBoolean("PREFERENCES_SHOW_HELP_LEAGUE_SELECTION", false);
                break;
            }
            case 20: {
                editor.putBoolean("PREFERENCES_SHOW_HELP_LEAGUE_MENU", false);
                break;
            }
            case 30: {
                editor.putBoolean("PREFERENCES_SHOW_HELP_BETS", false);
                break;
            }
            case 40: {
                editor.putBoolean("PREFERENCES_SHOW_HELP_CLASSIFICATION", false);
                break;
            }
            case 50: {
                editor.putBoolean("PREFERENCES_SHOW_HELP_TEAM", false);
                break;
            }
            case 51: {
                editor.putBoolean("PREFERENCES_SHOW_HELP_TEAM_BUDGET", false);
                break;
            }
            case 52: {
                editor.putBoolean("PREFERENCES_SHOW_HELP_TEAM_OPPONENT", false);
                break;
            }
            case 53: {
                editor.putBoolean("PREFERENCES_SHOW_HELP_TEAM_TACTIC", false);
                break;
            }
            case 54: {
                editor.putBoolean("PREFERENCES_SHOW_HELP_TEAM_CONFIRM_STARTERS", false);
                break;
            }
            case 55: {
                editor.putBoolean("PREFERENCES_SHOW_HELP_TEAM_WORKOUT", false);
                break;
            }
            case 60: {
                editor.putBoolean("PREFERENCES_SHOW_HELP_PLAYER_INCREASE_CLAUSE", false);
                break;
            }
            case 61: {
                editor.putBoolean("PREFERENCES_SHOW_HELP_PLAYER_REJECT_OR_ACCEPT_CLAUSE", false);
                break;
            }
        }

        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a show right after closing already sees false.
        editor.apply();
    }

    public void show() {
        // When the flag is already false, nothing is built, showing stays false and the close
        // listener is not called.
        if (shouldShowHelp()) {
            showing = true;

            new ShowcaseView.Builder(activity)
                    .setTarget(new com.github.amlcurran.showcaseview.targets.ViewTarget(targetViewId, activity))
                    .setContentText(message)
                    .setStyle(R.style.CustomShowcaseTheme)
                    .setShowcaseEventListener(new com.github.amlcurran.showcaseview.OnShowcaseEventListener() {
                        @Override
                        public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

                        }

                        // called when the showcase is closed
                        @Override
                        public void onShowcaseViewHide(ShowcaseView showcase) {
                            // Cleared before the listener runs, so a listener that checks
                            // isShowing sees false.
                            showing = false;

                            // The flag is cleared only here on close, so an overlay that is never
                            // closed leaves the help to appear again next time.
                            markHelpShown();

                            // The listener is optional, and a null one is skipped.
                            if (closeListener != null) {
                                closeListener.onClose();
                            }
                        }

                        @Override
                        public void onShowcaseViewDidHide(ShowcaseView showcase) {

                        }

                        @Override
                        public void onShowcaseViewShow(ShowcaseView showcase) {

                        }
                    })
                    .build();
        }
    }

    public boolean isShowing() { return showing; }
}
