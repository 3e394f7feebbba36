/*
 * Shows the game rules in a WebView in one of two modes, chosen by the
 * EXTRA_COMES_FROM_LEAGUE_MENU extra: basic rules with a back button when opened from a league, or
 * complete rules with the drawer menu button otherwise. The mode sets the page address, which
 * includes the device's ISO language, along with the analytics screen name, the toolbar icon, and
 * what Back and Home do. onCreate reads the extra before building the URL and tracking the screen,
 * and binds the views before setting up the toolbar and the web view. The web view client shows
 * the loading overlay while a page loads, and hides the web view with an error toast if an error
 * was reported.
 */
package com.tallator.tbm.menu;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tallator.tbm.R;
import com.tallator.tbm.components.LoadingAnimation;
import com.tallator.tbm.components.MyToolbar;
import com.tallator.tbm.util.LanguageManager;
import com.tallator.tbm.util.Util;
import com.tallator.tbm.util.analytics.AnalyticsConstants;
import com.tallator.tbm.util.analytics.AnalyticsManager;

public class RulesActivity extends MenuActivity {

    private MyToolbar toolbar;
    private WebView webView;
    private String url;
    /**
     * Cleared by onReceivedError and checked when the page finishes loading.
     */
    private boolean loadSucceeded = true;
    private boolean comesFromLeague = false;

    @Override
    public void onBackPressed() {

        // Basic-rules mode just finishes; complete-rules mode falls back to the menu's back
        // handling, which opens the league screen.
        if (comesFromLeague) {
            closeScreen();
        } else {
            super.onBackPressed();
        }

    }
    
    @Override
    public boolean isTrackeable() {
        // Screen views are sent by trackScreen, with a different name for each mode.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rules);

        readIntentExtras();
        setupUrl();
        trackScreen();
        bindViews();
        setupToolbar();
        setupWebView();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;

        switch (item.getItemId()) {
        case android.R.id.home:
            // User has tapped the Home button
            if (comesFromLeague) {
                closeScreen();
            } else {
                toggleDrawer(); // Toggle drawer
            }
            retValue = true;
            break;
        default:
            retValue = super.onOptionsItemSelected(item);
        }

        return retValue;
    }

    /**
     * Private, so it sits alongside MenuActivity's own reader for EXTRA_SHOW_MENU, which
     * super.onCreate has already run.
     */
    private void readIntentExtras() {

        if (getIntent() != null) {
            this.comesFromLeague = getIntent().getBooleanExtra("EXTRA_COMES_FROM_LEAGUE_MENU", false);
        }

    }

    /**
     * Según se llegue desde el menú de la liga (reglas básicas) o desde el
     * menú lateral (reglas completas), habrá una URL u otra.
     */
    private void setupUrl() {

        String isoLanguage = LanguageManager.getIsoLanguage();

        // The language code becomes the folder of the page, so each language loads its own
        // index.html in either mode.
        if (comesFromLeague) {
            url = "http://www.game.example/reglasbasicas/" + isoLanguage + "/index.html";
        } else {
            url = "http://www.game.example/reglas/" + isoLanguage + "/index.html";
        }

    }

    private void trackScreen() {
        if (comesFromLeague) {
            AnalyticsManager.sendScreenViewByClassName(AnalyticsConstants.VIEW_RULES_BASIC);
        } else {
            AnalyticsManager.sendScreenViewByClassName(AnalyticsConstants.VIEW_RULES_COMPLETE);
        }
    }

    private void bindViews() {
        toolbar = (MyToolbar) findViewById(R.id.rules_myToolbar);
        webView = (WebView) findViewById(R.id.rules_webView);
        webView.setBackgroundColor(getResources().getColor(R.color.background));
    }

    /**
     * Al provenir de dos puntos distintos, debemos de localizar la propiedad "comesFromLeague"
     * para incluir el botón de "hacia atrás" o el botón del menú superior izquierdo.
     */
    private void setupToolbar() {

        if (comesFromLeague) {
            toolbar.setBackNavigation();
        } else {
            toolbar.setMenuNavigation();
        }

    }

    private void setupWebView() {

        webView.setWebViewClient(new WebViewClient() {
            
            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);

                LoadingAnimation.getInstance().hide(getWindow());

                // Once any error has been reported, the web view stays hidden and the error toast
                // is shown.
                if (loadSucceeded) {

                    webView.setVisibility(View.VISIBLE);

                } else {

                    webView.setVisibility(View.GONE);

                    Util.showToast(R.string.UTIL_ERROR);

                }

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                super.onPageStarted(view, url, favicon);

                // Shown at each page start and hidden again in onPageFinished.
                LoadingAnimation.getInstance().show(getWindow());

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                super.onReceivedError(view, errorCode, description, failingUrl);

                loadSucceeded = false;

            }

        });
        
        webView.loadUrl(url);

    }

    private void closeScreen() {

        this.finish();

    }

}
