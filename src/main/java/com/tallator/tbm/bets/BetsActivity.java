/*
 * Shows the bets screen, with two tabs that swap a current-bets fragment and a history fragment in
 * one container and move an indicator under the active tab. A toolbar shows the money of the
 * user's team in the selected league and starts an in-app purchase when its add-money control is
 * tapped. onCreate binds views and listeners, fills the toolbar, shows the bets tab and then the
 * help showcase. While that showcase is visible the back button does nothing, and after a purchase
 * of the add-money SKU the toolbar balance is refreshed.
 */
package com.tallator.tbm.bets;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.components.HelpShowcase;
import com.tallator.tbm.components.MyToolbar;
import com.tallator.tbm.data.Team;
import com.tallator.tbm.util.IapBaseActivity;

public class BetsActivity extends IapBaseActivity
{
    /**
     * Fragments are added under these tags so they can be found again with findFragmentByTag.
     */
    private static final String BETS_FRAGMENT_TAG = "BetsFragment";
    private static final String BETS_HISTORIC_FRAGMENT_TAG = "BetsHistoricFragment";

    private BetsFragment betsFragment;
    private BetsHistoricFragment betsHistoricFragment;

    private TextView btnBets;
    private TextView btnBetsHistoric;
    private View btnBetsIndicator;
    private View btnBetsHistoricIndicator;

    private HelpShowcase helpDialog;
    private MyToolbar myToolbar;

    private void closeActivity()
    {
        finish();
    }

    private boolean helpIsShown()
    {
        return helpDialog!=null && helpDialog.isShowing();
    }

    private void retrieveComponents()
    {
        myToolbar = (MyToolbar) findViewById(R.id.bets_myToolbar);

        btnBets = (TextView) findViewById(R.id.bets_btnBets);
        btnBetsHistoric = (TextView) findViewById(R.id.bets_btnBetsHistoric);

        btnBetsIndicator = findViewById(R.id.bets_btnBetsIndicator);
        btnBetsHistoricIndicator = findViewById(R.id.bets_btnBetsHistoricIndicator);
    }

    private void selectBets()
    {
        BetsFragment f = (BetsFragment) getSupportFragmentManager().findFragmentByTag(BETS_FRAGMENT_TAG);
        // Tapping the tab that is already showing does not replace its fragment; the indicators
        // are updated in either case.
        if (f==null || f.isVisible()==false)
            showBetsFragment();

        btnBetsIndicator.setVisibility(View.VISIBLE);
        btnBetsHistoricIndicator.setVisibility(View.INVISIBLE);
    }

    private void selectBetsHistoric()
    {
        BetsHistoricFragment f = (BetsHistoricFragment) getSupportFragmentManager().findFragmentByTag(BETS_HISTORIC_FRAGMENT_TAG);
        if (f==null || f.isVisible()==false)
            showBetsHistoricFragment();

        btnBetsIndicator.setVisibility(View.INVISIBLE);
        btnBetsHistoricIndicator.setVisibility(View.VISIBLE);
    }

    private void setEvents()
    {
        btnBets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                selectBets();
            }
        });

        btnBetsHistoric.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                selectBetsHistoric();
            }
        });
    }

    private void showBetsFragment()
    {
        // A fragment removed by an earlier replace without a back stack is no longer found, so
        // switching tabs usually builds a new one; the lookup mainly picks up a fragment the
        // framework restored.
        betsFragment = (BetsFragment) getSupportFragmentManager().findFragmentByTag(BETS_FRAGMENT_TAG);
        if (betsFragment==null)
            betsFragment = new BetsFragment();

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.bets_layoutContainer, betsFragment, BETS_FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }

    private void showBetsHistoricFragment()
    {
        betsHistoricFragment = (BetsHistoricFragment) getSupportFragmentManager().findFragmentByTag(BETS_HISTORIC_FRAGMENT_TAG);
        if (betsHistoricFragment==null)
            betsHistoricFragment = new BetsHistoricFragment();

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.bets_layoutContainer, betsHistoricFragment, BETS_HISTORIC_FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }

    private void showHelpDialogIfNecessary()
    {
        // Kept in helpDialog so onBackPressed can tell through helpIsShown whether it is on
        // screen.
        helpDialog = new HelpShowcase(30, R.id.bets_btnBets, this, null);
        helpDialog.show();
    }

    public void configureToolbar()
    {
        myToolbar.setOnClickAddMoneyListener(new MyToolbar.OnAddMoneyClickListener() {
            @Override
            public void onClick()
            {
                // This SKU string must match the one checked in doActionsAfterPurchase for the
                // balance to be refreshed.
                initializeIabHelperAndOpenIapDialog("ingresar_dinero");
            }
        });

        setMoneyInToolbar();
    }

    public void setMoneyInToolbar()
    {
        // Requires a selected league in SessionData; a null league or team throws here.
        Team t = SessionData.getInstance().getLeague().getMyTeam();
        myToolbar.setMoney(t.getMoneyString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bets);

        retrieveComponents();
        setEvents();
        configureToolbar();

        // The bets tab is shown first; the indicators start as the layout defines them, since
        // selectBets is not called.
        showBetsFragment();
        showHelpDialogIfNecessary();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                closeActivity();
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed()
    {
        // super is not called: back closes the activity only when the help showcase is not
        // visible, and otherwise does nothing here.
        if (!helpIsShown())
            closeActivity();
    }

    @Override
    public boolean isTrackeable()
    {
        return false;
    }

    @Override
    public void doActionsAfterPurchase()
    {
        // The base handling runs first; the balance is refreshed only when the purchased SKU is
        // the add-money one.
        super.doActionsAfterPurchase();

        if ("ingresar_dinero".equals(getSkuId()))
        {
            setMoneyInToolbar();
        }
    }
}
