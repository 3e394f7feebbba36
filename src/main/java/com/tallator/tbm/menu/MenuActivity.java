/*
 * Base activity for screens that share a side navigation drawer: it wires the drawer's entries,
 * marks the entry for the current screen, and shows the user's name and the app version. Each
 * setContentView overload calls setupMenuLayout after the layout is set, so the drawer views must
 * be in the layout the subclass sets. The showMenu flag comes from the EXTRA_SHOW_MENU extra in
 * onCreate, which runs before a subclass sets its layout. When the flag is false, the drawer is
 * locked closed and no views or listeners are set up. Each navigation entry either closes the
 * drawer when it points to the current screen, or starts the target screen and finishes this one.
 */
package com.tallator.tbm.menu;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.tallator.tbm.MyApplication;
import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.league.LeagueSelectionActivity;
import com.tallator.tbm.settings.SettingsActivity;
import com.tallator.tbm.util.IapBaseActivity;
import com.tallator.tbm.util.Util;
import com.tallator.tbm.util.analytics.AnalyticsConstants;
import com.tallator.tbm.util.analytics.AnalyticsManager;

public class MenuActivity extends IapBaseActivity {

    /**
     * Assigned only by bindViews, so it stays null when the menu is hidden.
     */
    protected DrawerLayout drawer;

    // Views
    private RelativeLayout layoutRoot;
    private LinearLayout profileLayout;
    private TextView usernameText;
    private TextView leaguesText;
    private TextView rulesText;
    private TextView feedbackText;
    private TextView rateAppText;
    private TextView twitterText;
    private TextView facebookText;
    private TextView thanksText;
    private TextView noAdsText;
    private TextView versionText;

    // Flags
    protected boolean showMenu = true;

    @Override
    public void onBackPressed() {
        // The inherited back handling runs first; then the league screen finishes itself, and any
        // other menu screen is replaced by the league screen.
        super.onBackPressed();

        if (this instanceof LeagueSelectionActivity) {
            this.finish();
        } else {
            openLeagues();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read here so that showMenu is already set when a subclass calls setContentView after
        // super.onCreate.
        readIntentExtras();
    }

    /**
     * Sobrecargamos setContentView para configurar el menú lateral
     * ({@link android.support.v4.widget.DrawerLayout}) una vez asignado el layout.
     * 
     * @param layoutResID identificador del layout a mostrar
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        setupMenuLayout();
    }

    @Override
    public void setContentView(View view) {
        // Same setup as the resource overload, so the menu works however the content is set.
        super.setContentView(view);
        setupMenuLayout();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        setupMenuLayout();
    }

    protected void setupMenuLayout() {

        initMenuIfShown();

    }

    protected void initMenuIfShown() {

        // Views are bound first because the listeners, highlighting, scrim and user info all use
        // them.
        if (showMenu) {
            bindViews();
            setClickListeners();
            highlightCurrentItem();
            setScrimColor();
            showUserAndVersion();
        } else {
            lockDrawer();
        }
    }

    private void readIntentExtras() {

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra defaults to true, so a screen shows the menu unless the intent says
            // otherwise.
            this.showMenu = intent.getBooleanExtra("EXTRA_SHOW_MENU", true);
        }

    }

    /**
     * Asigna la referencia a las vistas existentes.
     */
    private void bindViews() {

        drawer = (DrawerLayout) findViewById(R.id.drawer_root);
        layoutRoot = (RelativeLayout) findViewById(R.id.menu_layoutRoot);
        profileLayout = (LinearLayout) findViewById(R.id.menu_layoutProfile);
        usernameText = (TextView) findViewById(R.id.menu_txtUsername);
        leaguesText = (TextView) findViewById(R.id.menu_txtLeagues);
        rulesText = (TextView) findViewById(R.id.menu_txtRules);
        feedbackText = (TextView) findViewById(R.id.menu_txtFeedback);
        rateAppText = (TextView) findViewById(R.id.menu_txtRateApp);
        twitterText = (TextView) findViewById(R.id.menu_txtTwitter);
        facebookText = (TextView) findViewById(R.id.menu_txtFacebook);
        thanksText = (TextView) findViewById(R.id.menu_txtThanks);
        noAdsText = (TextView) findViewById(R.id.menu_txtNoAds);
        versionText = (TextView) findViewById(R.id.menu_txtVersion);

    }

    /**
     * Asigna los listeners a las vistas.
     */
    private void setClickListeners() {

        // Para evitar que se pueda interactuar con el contenido sobre el que se
        // "despliega" el menu.
        layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Se queda "vacio" sin reaccion ninguna, pues se trata sólo de
                // capturar el evento de click.

            }
        });

        // Same pattern as the rules and thanks entries: on the target screen it only closes the
        // drawer; otherwise it starts the target and finishes this activity, so screens opened
        // from the menu replace each other instead of stacking up.
        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MenuActivity.this instanceof SettingsActivity) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    Intent intent = new Intent(MenuActivity.this, SettingsActivity.class);
                    startActivity(intent);
                    finish();
                    drawer.closeDrawer(GravityCompat.START);
                }
            }
        });

        leaguesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The leagues entry goes through openLeagues, which starts the league screen and
                // finishes this one.
                if (MenuActivity.this instanceof LeagueSelectionActivity) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    openLeagues();
                }
            }
        });

        rulesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MenuActivity.this instanceof RulesActivity) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    Intent intent = new Intent(MenuActivity.this, RulesActivity.class);
                    startActivity(intent);
                    finish();
                    drawer.closeDrawer(GravityCompat.START);
                }
            }
        });

        feedbackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });

        rateAppText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateApp();
            }
        });

        twitterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTwitter();
            }
        });

        facebookText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFacebook();
            }
        });

        thanksText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MenuActivity.this instanceof ThanksActivity) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    Intent intent = new Intent(MenuActivity.this, ThanksActivity.class);
                    startActivity(intent);
                    finish();
                    drawer.closeDrawer(GravityCompat.START);
                }
            }
        });

        noAdsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the purchase dialog for the "quitar_publicidad" SKU;
                // doActionsAfterPurchase reacts once that SKU is bought.
                initializeIabHelperAndOpenIapDialog("quitar_publicidad");
            }
        });

    }

    private void openLeagues() {
        Intent intent = new Intent(this, LeagueSelectionActivity.class);
        startActivity(intent);

        this.finish();
    }

    /**
     * Envía un email con las sugerencias del usuario.
     */
    private void sendFeedback() {
        AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_HELP_FEEDBACK);
        String[] mail = { "feedback@game.example" };
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, mail);
        String userName = SessionData.getInstance().getUser().getName();
        // The subject includes the user name when one is set; otherwise the generic subject string
        // is used.
        intent.putExtra(Intent.EXTRA_SUBJECT, userName != null ? getString(R.string.FEEDBACK_SUBJECT, userName) : getString(R.string.FEEDBACK_SUBJECT_NO_USER));
        startActivity(Intent.createChooser(intent, null));
    }

    private void rateApp() {
        AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_HELP_VOTE);
        logVoteEvent();
        Intent intent = Util.createIntentToOpenGooglePlay();
        startActivity(intent);
    }

    private void logVoteEvent() {
        // Crashlytics attaches logged lines to the next report, so the non-fatal exception below
        // carries the user's name and id.
        Crashlytics.log("VOTE APP FROM MENU");
        Crashlytics.log("User name: " + SessionData.getInstance().getUser().getName() + " -- User id: " + SessionData.getInstance().getUser().getUserId());
        Crashlytics.logException(new Exception());
    }

    private void openFacebook() {
        AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_HELP_FACEBOOK);
        Intent intent = Util.createIntentToOpenFacebook();
        startActivity(intent);
    }

    private void openTwitter() {
        AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_HELP_TWITTER);
        Intent intent = Util.createIntentToOpenTwitter();
        startActivity(intent);
    }

    private void setScrimColor() {
        // Menu on top of dimming effect
        int scrimColor = getResources().getColor(R.color.black_30_alpha);
        // Dims the content behind the open drawer with the black_30_alpha color.
        drawer.setScrimColor(scrimColor);
    }

    /**
     * Highlights the current entry based on the concrete subclass. Other screens highlight nothing.
     */
    private void highlightCurrentItem() {
        // Only the first matching subclass is highlighted, and bold is applied on top of the
        // current typeface so its family stays the same.
        if (this instanceof LeagueSelectionActivity) {
            leaguesText.setSelected(true);
            leaguesText.setTypeface(leaguesText.getTypeface(), Typeface.BOLD);
        } else if (this instanceof RulesActivity) {
            rulesText.setSelected(true);
            rulesText.setTypeface(rulesText.getTypeface(), Typeface.BOLD);
        } else if (this instanceof ThanksActivity) {
            thanksText.setSelected(true);
            thanksText.setTypeface(thanksText.getTypeface(), Typeface.BOLD);
        }
    }

    private void showUserAndVersion() {

        // Username
        String userName = SessionData.getInstance().getUser().getName();
        // Requires SessionData to hold a user; a null name leaves the text empty.
        usernameText.setText(userName);

        // Version
        String versionName = MyApplication.getVersionName();
        // The version name is inserted into the MENU_VERSION format string.
        versionText.setText(getString(R.string.MENU_VERSION, versionName));
    }

    private void lockDrawer() {

        // Looks the drawer up directly because bindViews does not run when the menu is hidden;
        // layouts without drawer_root are left unchanged.
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_root);
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
        }

    }

    /**
     * Does nothing when the drawer was never bound, which happens when the menu is hidden.
     */
    public void toggleDrawer() {
        if (drawer != null) {
            if (isDrawerOpen()) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                drawer.openDrawer(GravityCompat.START);
            }
        }
    }

    @Override
    public void doActionsAfterPurchase() {

        super.doActionsAfterPurchase();

        // After the "quitar_publicidad" purchase on the league screen, that screen sets up its ads
        // again; any other SKU or screen gets only the inherited handling.
        if ("quitar_publicidad".equals(getSkuId()) && this instanceof LeagueSelectionActivity) {
            ((LeagueSelectionActivity) this).setupAds();
        }

    }

    public boolean isDrawerOpen() {

        // Requires bindViews to have run, which only happens when the menu is shown.
        return drawer.isDrawerOpen(GravityCompat.START);

    }

}
