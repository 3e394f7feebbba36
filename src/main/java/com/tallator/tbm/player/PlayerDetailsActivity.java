/*
 * Shows one player's details and offers the actions that fit that player, chosen by whether the
 * player is on the user's team, whether the player is on sale, and whether the screen was opened
 * from an offer. onCreate reads the intent extras and sets screenMode once. It then lays out and
 * fills the views for that mode, and both action buttons dispatch on the same value. Each server
 * action runs in its own AsyncTask; on success that task sets RESULT_OK and closes the screen.
 * In-app purchases come back through doActionsAfterPurchase, which changes the player's clause or
 * the team money held in the shared SessionData.
 */
package com.tallator.tbm.player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.components.HelpShowcase;
import com.tallator.tbm.components.LoadingAnimation;
import com.tallator.tbm.components.MyToolbar;
import com.tallator.tbm.data.Offer;
import com.tallator.tbm.data.Player;
import com.tallator.tbm.data.Team;
import com.tallator.tbm.offers.OffersHistoricActivity;
import com.tallator.tbm.service.clause.ClauseService;
import com.tallator.tbm.service.offer.OfferService;
import com.tallator.tbm.service.team.TeamService;
import com.tallator.tbm.util.CircleBitmapDisplay;
import com.tallator.tbm.util.IapBaseActivity;
import com.tallator.tbm.util.ImageUtils;
import com.tallator.tbm.util.InterstitialManager;
import com.tallator.tbm.util.LanguageManager;
import com.tallator.tbm.util.ThousandSeparatorTextWatcher;
import com.tallator.tbm.util.Util;
import com.tallator.tbm.util.analytics.AnalyticsConstants;
import com.tallator.tbm.util.analytics.AnalyticsManager;

import java.util.List;
import java.util.Locale;

/**
 * Esta pantalla tiene 5 modos diferentes:<br/>
 * 0) Es un jugador del propio equipo que no está en el mercado.<br/>
 * 1) Es un jugador del propio equipo que está en el mercado.<br/>
 * 2) Es un jugador libre o de otro equipo.<br/>
 * 3) Es un jugador del propio equipo en el mercado con una oferta por responder.<br/>
 * 4) Es un jugador de otro equipo por el que ya se ha hecho una oferta.<br/>
 */
public class PlayerDetailsActivity extends IapBaseActivity {

    /**
     * Shows the name of the player's team as its title and the user's current money; its add-money
     * button starts the "ingresar_dinero" purchase.
     */
    private MyToolbar toolbar;

    /**
     * Set to INVISIBLE rather than GONE when the player has no handle, so the header keeps its
     * layout.
     */
    private ImageView twitterButton;
    /**
     * Visible only for players on the user's team. It shows the increase button when the player is
     * clausable, and the reject and accept buttons otherwise.
     */
    private LinearLayout clauseActionsLayout;
    private ImageView increaseClauseButton;
    private ImageView rejectClauseButton;
    private ImageView acceptClauseButton;

    private ImageView playerImage;
    private ImageView fitStatusImage;
    private ImageView soldImage;
    private TextView positionText;
    private TextView playerNameText;
    private TextView clubText;
    private TextView workoutText;
    private ImageView homeGameImage;
    private TextView nextOpponentText;
    private TextView valuationText;
    private TextView valuationLastDayText;
    private TextView pointsText;
    private TextView assistancesText;
    private TextView reboundsText;
    private TextView playerValueText;
    private TextView clauseValueText;

    /**
     * Holds the sale price field. It is editable only in mode 0 and is hidden entirely in mode 2
     * when the player is neither a free agent nor on sale.
     */
    private LinearLayout saleLayout;
    private EditText saleValueEdit;
    private View separatorView;
    /**
     * Holds the offer field and its four stepper buttons. It is shown in mode 2 for free agents
     * and players on sale, and read-only in modes 3 and 4.
     */
    private LinearLayout offerLayout;
    private ImageView doubleDownButton;
    private ImageView downButton;
    private EditText offerValueEdit;
    private ImageView upButton;
    private ImageView doubleUpButton;

    private Button primaryActionButton;
    private Button secondaryActionButton;

    /**
     * One of 0 to 4, as listed in the class comment. It is set once by resolveScreenMode and never
     * changed afterwards. updateLayoutForMode, updateSaleFields and both action button listeners
     * read it.
     */
    private int screenMode;
    /**
     * Replaced in readIntentExtras by the "EXTRA_PLAYER" extra. If the intent carries no extras,
     * this default instance stays and every flag it reports is whatever a new Player returns.
     */
    private Player player = new Player();
    /**
     * Read from the intent only when comesFromOffers or offerAlreadyDone is set. Modes 3 and 4
     * need one of those flags, so the offer is present whenever updateSaleFields or the offer
     * tasks read it.
     */
    private Offer offer;

    private boolean comesFromOffers;
    private boolean offerAlreadyDone;
    /**
     * Each task field keeps only the last task of its kind that was started, so that
     * cancelRunningTasks can reach it. A field stays null until its action is first used.
     */
    private PutOnSaleTask putOnSaleTask;
    private QuitFromSaleTask quitFromSaleTask;
    private FirePlayerTask firePlayerTask;
    private MakeOfferTask makeOfferTask;
    private RejectOfferTask rejectOfferTask;
    private AcceptOfferTask acceptOfferTask;
    private CancelOfferTask cancelOfferTask;
    private PayClauseTask payClauseTask;
    private InterstitialTask interstitialTask;
    private DisplayImageOptions imageOptions;
    /**
     * False until the offer field is first touched or stepped. The first time, initOfferField puts
     * the player's value in the field; after that, whatever the user typed is left alone.
     */
    private boolean offerFieldInitialized = false;

    /**
     * Created only for the clause button that updateClauseActions shows, so at most one of these
     * two fields is set.
     */
    private HelpShowcase increaseClauseAction;
    private HelpShowcase rejectClauseAction;

// -------------------------------------------------------------------------------------------------
//  Callbacks
// -------------------------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        // Leaves through the same path as the toolbar's home button, finishing without setting a
        // result.
        closeScreen();
    }

    /**
     * Runs the setup steps in a fixed order. Image options and intent extras come first because
     * refreshView and resolveScreenMode depend on them. Views are bound before any listener,
     * layout or text work. updateLayoutForMode and refreshView both read screenMode. The help
     * showcases run last, once the clause buttons have their final visibility.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_player_details);

        initImageOptions();
        readIntentExtras();
        resolveScreenMode();
        bindViews();
        setupToolbar();
        setupListeners();
        updateLayoutForMode();
        refreshView();
        setupClauseButtons();

        // Starts the interstitial check only after the screen is fully built.
        runInterstitialTask();
    }

//  Acciones de menú

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_player_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean consumed;

        switch (item.getItemId()) {

            // Opens the offers history for this player and still lets the superclass decide the
            // return value.
            case R.id.menu_player_details_action_offers_historic:
                openOffersHistoric();
                consumed = super.onOptionsItemSelected(item);
                break;

            // The toolbar's home arrow leaves the screen and consumes the event.
            case android.R.id.home:
                closeScreen();
                consumed = true;
                break;

            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }

    /**
     * cancel(true) makes a running task call onCancelled instead of onPostExecute. So none of the
     * result handling below runs once the screen has stopped, and cancelRunningTasks hides the
     * loading overlay itself.
     */
    @Override
    protected void onStop() {
        super.onStop();

        cancelRunningTasks();
    }

    @Override
    public void doActionsAfterPurchase() {
        super.doActionsAfterPurchase();

        // The sku is compared with the four ids this screen passes to
        // initializeIabHelperAndOpenIapDialog; any other sku does nothing here.
        String skuId = getSkuId();

        if ("ingresar_dinero".equals(skuId)) {
            // Only the money shown in the toolbar is refreshed, from the team held in SessionData.
            updateToolbarMoney();
        }
        else if ("subir_clausula".equals(skuId)) {
            // Raises the local clause by half and redraws, without a server call from this class.
            applyClauseIncrease();
        }
        else if ("derecho_tanteo".equals(skuId)) {
            // Raises the local clause by a quarter and marks the player clausable, so the clause
            // buttons switch from reject and accept to increase.
            applyPreemptiveClause();
        }
        else if ("cobrar_clausula".equals(skuId)) {
            // Credits the clause to the team, drops the player from the shared list and closes the
            // screen without setting a result.
            collectClause();
        }
    }

// -------------------------------------------------------------------------------------------------
//  Tareas asíncronas
// -------------------------------------------------------------------------------------------------

    private void firePlayer() {
        // When offline, a toast is shown and no task is created, so firePlayerTask keeps any
        // earlier task.
        if (!Util.isOnline()) {
            Toast.makeText(this, getString(R.string.UTIL_OFFLINE), Toast.LENGTH_SHORT).show();
        }
        else {
            firePlayerTask = new FirePlayerTask();
            firePlayerTask.execute();
        }
    }

    private void putPlayerOnSale() {
        if (!Util.isOnline()) {
            Toast.makeText(this, getString(R.string.UTIL_OFFLINE), Toast.LENGTH_SHORT).show();
        }
        else {
            putOnSaleTask = new PutOnSaleTask();
            putOnSaleTask.execute();
        }
    }

    /**
     * Uses the same offline guard as the other actions. The amount is read later, inside
     * MakeOfferTask.onPreExecute.
     */
    private void makeOffer() {

        if (!Util.isOnline()) {
            Toast.makeText(this, getString(R.string.UTIL_OFFLINE), Toast.LENGTH_SHORT).show();
        }
        else {
            makeOfferTask = new MakeOfferTask();
            makeOfferTask.execute();
        }
    }

    /**
     * The money check runs only after the user has confirmed in confirmPayClause and is online.
     * When money is short, a toast is shown and no request is sent.
     */
    private void payClause() {
        if (!Util.isOnline()) {
            Util.showOfflineMessage();
        }
        else if (!hasEnoughMoney()) {
            Toast.makeText(this, getString(R.string.PLAYER_DETAILS_PAY_CLAUSE_NOT_ENOUGH_MONEY), Toast.LENGTH_SHORT).show();
        }
        else {
            payClauseTask = new PayClauseTask();
            payClauseTask.execute();
        }
    }

    /**
     * Money equal to the clause counts as enough. For example, with 3,000,000 in the team and a
     * 3,000,000 clause, the payment goes ahead.
     */
    private boolean hasEnoughMoney() {
        return SessionData.getInstance().getLeague().getMyTeam().getMoney() >= player.getClauseValue();
    }

// -------------------------------------------------------------------------------------------------
//  Métodos privados
// -------------------------------------------------------------------------------------------------

    private void cancelRunningTasks() {
        // Each field is checked for null because it is set only after its action has been used.
        // Cancelling a task that has already finished has no effect.
        if (putOnSaleTask != null) {
            putOnSaleTask.cancel(true);
        }
        if (quitFromSaleTask != null) {
            quitFromSaleTask.cancel(true);
        }
        if (firePlayerTask != null) {
            firePlayerTask.cancel(true);
        }
        if (makeOfferTask != null) {
            makeOfferTask.cancel(true);
        }
        if (rejectOfferTask != null) {
            rejectOfferTask.cancel(true);
        }
        if (acceptOfferTask != null) {
            acceptOfferTask.cancel(true);
        }
        if (cancelOfferTask != null) {
            cancelOfferTask.cancel(true);
        }
        if (payClauseTask != null) {
            payClauseTask.cancel(true);
        }
        if (interstitialTask != null) {
            interstitialTask.cancel(true);
        }
        // The overlay is hidden here because a cancelled task never reaches the onPostExecute that
        // would hide it.
        LoadingAnimation.getInstance().hide(getWindow());
    }

    private void openOffersHistoric() {

        Intent intent = new Intent(this, OffersHistoricActivity.class);
        // Passes the whole player as a serializable extra under the same key this screen reads.
        intent.putExtra("EXTRA_PLAYER", player);
        startActivity(intent);
    }

    private void applyClauseIncrease() {

        // The clause changes first and the layout and text are redrawn after, so clauseValueText
        // and the clause buttons show the new state.
        multiplyClauseValue(1.5f);

        updateLayoutForMode();
        refreshView();
    }

    private void applyPreemptiveClause() {

        multiplyClauseValue(1.25f);
        // The multiply comes before the shared list is updated, so the instance stored in
        // SessionData already carries the new clause value.
        setPlayerClausable();

        updateLayoutForMode();
        refreshView();
    }

    private void setPlayerClausable() {

        // Sets the flag on this screen's instance, then puts that same instance into every list
        // slot whose id matches, so other readers of SessionData see the change.
        player.setIsClausulable(true);

        List<Player> players = SessionData.getInstance().getPlayers();

        for (int i = 0; i < players.size(); i++) {
            if (players.get(i).getPlayerId() == player.getPlayerId()) {
                players.set(i, player);
            }
        }
    }

    private void collectClause() {

        // The money is added before the player is removed, because the amount comes from the
        // player's clause value.
        addClauseMoneyToTeam();

        SessionData.getInstance().removePlayer(player);

        finish();
    }

    private void addClauseMoneyToTeam() {

        Team myTeam = SessionData.getInstance().getLeague().getMyTeam();
        // The new balance is the old balance plus the full clause value, in int arithmetic.
        myTeam.setMoney(myTeam.getMoney() + player.getClauseValue());
    }

    private void initImageOptions() {

        Drawable emptyImage = ImageUtils.createUserImageDrawableCircleWhite();

        // Shows the same white circle placeholder while loading and when the URI is empty. It
        // caches in memory and on disk, honours EXIF orientation, and draws the bitmap through
        // CircleBitmapDisplay.
        imageOptions = new DisplayImageOptions
                .Builder()
                .showImageOnLoading(emptyImage)
                .showImageForEmptyUri(emptyImage)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new CircleBitmapDisplay())
                .build();
    }

    private void multiplyClauseValue(float amount) {

        // The product is computed in float and cast to int, which drops any fraction. For example,
        // 2,000,000 × 1.25 gives 2,500,000, and 1,000,001 × 1.5 gives 1,500,001.5, stored as
        // 1,500,001.
        int newClause = (int) (player.getClauseValue() * amount);
        player.setClauseValue(newClause);
    }

    private void decreaseOfferValue(int amount) {

        // Initialising first means the first press steps from the player's value rather than from
        // an empty field.
        initOfferField();

        int currentValue = getOfferValue();
        // A step that would go below zero is ignored, not clamped. For example, 500,000 minus
        // 1,000,000 leaves the field at 500,000, while minus 100,000 gives 400,000.
        if (currentValue - amount >= 0) {
            int newValue = currentValue - amount;
            offerValueEdit.setText(Util.showCurrencyValue(newValue));
        }
    }

    private void readIntentExtras() {

        // Without extras, the default player and false flags remain.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {

            player = (Player) bundle.getSerializable("EXTRA_PLAYER");
            comesFromOffers = bundle.getBoolean("EXTRA_COMES_FROM_OFFERS");
            offerAlreadyDone = bundle.getBoolean("EXTRA_OFFER_ALREADY_DONE");

            // The offer extra is read only for the flows that carry one.
            if (comesFromOffers || offerAlreadyDone) {
                offer = (Offer) bundle.getSerializable("EXTRA_OFFER");
            }
        }
    }

    /**
     * No upper bound is applied here; validateOfferValue rejects amounts above 100,000,000 when
     * the offer is sent.
     */
    private void increaseOfferValue(int amount) {

        initOfferField();

        int currentValue = getOfferValue();
        // Starts from getOfferValue, which gives 0 for an unparsable field, so stepping up from
        // garbled text begins at the step amount.
        int newValue = currentValue + amount;
        offerValueEdit.setText(Util.showCurrencyValue(newValue));
    }

    /**
     * Own team and on sale gives 3 when opened from offers and 1 otherwise. Own team and not on
     * sale gives 0 whatever the flags are. Any other player gives 4 when an offer was already made
     * and 2 otherwise.
     */
    private void resolveScreenMode() {

        if (player.isOnMyTeam()) {

            if (player.isOnSale()) {
                if (comesFromOffers) {
                    screenMode = 3;
                }
                else {
                    screenMode = 1;
                }
            }
            else {
                screenMode = 0;
            }
        }
        else {
            if (offerAlreadyDone) {
                screenMode = 4;
            }
            else {
                screenMode = 2;
            }
        }
    }

    private void bindViews() {

        toolbar = (MyToolbar) findViewById(R.id.player_details_myToolbar);

        twitterButton = (ImageView) findViewById(R.id.player_details_btnTwitter);
        clauseActionsLayout = (LinearLayout) findViewById(R.id.player_details_layoutClauseActions);
        increaseClauseButton = (ImageView) findViewById(R.id.player_details_btnIncreaseClause);
        rejectClauseButton = (ImageView) findViewById(R.id.player_details_btnRejectClause);
        acceptClauseButton = (ImageView) findViewById(R.id.player_details_btnAcceptClause);

        playerImage = (ImageView) findViewById(R.id.player_details_imgPlayer);
        fitStatusImage = (ImageView) findViewById(R.id.player_details_imgFitStatus);
        soldImage = (ImageView) findViewById(R.id.player_details_imgSold);
        positionText = (TextView) findViewById(R.id.player_details_txtPosition);
        playerNameText = (TextView) findViewById(R.id.player_details_txtPlayer);
        clubText = (TextView) findViewById(R.id.player_details_txtClub);
        workoutText = (TextView) findViewById(R.id.player_details_txtWorkout);
        homeGameImage = (ImageView) findViewById(R.id.player_details_imgGameAtHome);
        nextOpponentText = (TextView) findViewById(R.id.player_details_txtNextOpponent);
        valuationText = (TextView) findViewById(R.id.player_details_txtValValue);
        valuationLastDayText = (TextView) findViewById(R.id.player_details_txtValLastDayValue);
        pointsText = (TextView) findViewById(R.id.player_details_txtPtsValue);
        assistancesText = (TextView) findViewById(R.id.player_details_txtAstValue);
        reboundsText = (TextView) findViewById(R.id.player_details_txtRebValue);

        playerValueText = (TextView) findViewById(R.id.player_details_txtPlayerValueValue);
        clauseValueText = (TextView) findViewById(R.id.player_details_txtClauseValue);

        saleLayout = (LinearLayout) findViewById(R.id.player_details_layoutSale);
        saleValueEdit = (EditText) findViewById(R.id.player_details_editSaleValue);

        separatorView = findViewById(R.id.player_details_layoutSeparator);
        offerLayout = (LinearLayout) findViewById(R.id.player_details_layoutOffer);
        doubleDownButton = (ImageView) findViewById(R.id.player_details_btnDoubleDown);
        downButton = (ImageView) findViewById(R.id.player_details_btnDown);
        offerValueEdit = (EditText) findViewById(R.id.player_details_editOfferValue);
        upButton = (ImageView) findViewById(R.id.player_details_btnUp);
        doubleUpButton = (ImageView) findViewById(R.id.player_details_btnDoubleUp);

        primaryActionButton = (Button) findViewById(R.id.player_details_btnOrange);
        secondaryActionButton = (Button) findViewById(R.id.player_details_btnRed);
    }

    private void setupToolbar() {

        // The title is the name of the team that owns the player, not the user's team.
        toolbar.setTitle(player.getTeam().getName());
        toolbar.setOnClickAddMoneyListener(new MyToolbar.OnAddMoneyClickListener() {
            @Override
            public void onClick() {
                // After a completed purchase, doActionsAfterPurchase refreshes the toolbar money
                // for this sku.
                initializeIabHelperAndOpenIapDialog("ingresar_dinero");
            }
        });

        updateToolbarMoney();
    }

    private void updateToolbarMoney() {

        Team myTeam = SessionData.getInstance().getLeague().getMyTeam();
        toolbar.setMoney(myTeam.getMoneyString());
    }

    private void setupListeners() {

        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the intent from the player's Twitter handle. The button is only visible
                // when that handle is non-empty.
                Intent intent = Util.createIntentToOpenTwitterUser(player.getTwitter());
                startActivity(intent);
            }
        });

        increaseClauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each clause button starts a purchase tied to this player's id. The effect is
                // applied in doActionsAfterPurchase, keyed on the same sku string.
                initializeIabHelperAndOpenIapDialog("subir_clausula", player.getPlayerId());
            }
        });

        rejectClauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initializeIabHelperAndOpenIapDialog("derecho_tanteo", player.getPlayerId());
            }
        });

        acceptClauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initializeIabHelperAndOpenIapDialog("cobrar_clausula", player.getPlayerId());
            }
        });

        doubleDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outer buttons step by 1,000,000 and the inner ones by 100,000, in the same
                // units as the player's value.
                decreaseOfferValue(1000000);
            }
        });

        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decreaseOfferValue(100000);
            }
        });

        // A touch only seeds the field on first use. Returning false lets the EditText still take
        // focus and place the cursor.
        offerValueEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                initOfferField();
                return false;
            }
        });

        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increaseOfferValue(100000);
            }
        });

        doubleUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increaseOfferValue(1000000);
            }
        });

        // Both fields reformat their text with thousand separators as it changes. This is why the
        // digit readers strip separators before parsing.
        saleValueEdit.addTextChangedListener(new ThousandSeparatorTextWatcher(saleValueEdit));
        offerValueEdit.addTextChangedListener(new ThousandSeparatorTextWatcher(offerValueEdit));

        primaryActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Mode 0 puts the player on sale, 1 takes them off the market, 2 makes an offer, 3
                // accepts the pending offer and 4 cancels the offer made. Each path validates or
                // checks the connection before starting its task.
                switch (screenMode) {

                    case 0:
                        validateAndPutOnSale();
                        break;

                    case 1:
                        quitFromMarket();
                        break;

                    case 2:
                        validateAndMakeOffer();
                        break;

                    case 3:
                        acceptOffer();
                        break;

                    case 4:
                        cancelOffer();
                        break;
                }
            }
        });

        secondaryActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Modes 1 and 4 have no case because updateLayoutForMode hides this button in
                // those modes.
                switch (screenMode) {

                    case 0:
                        confirmFirePlayer();
                        break;

                    case 3:
                        rejectOffer();
                        break;

                    case 2:
                        confirmPayClause();
                        break;
                }
            }
        });
    }

    private void initOfferField() {

        // The flag is set before the text is written, so the seeding happens at most once per
        // screen.
        if (!offerFieldInitialized) {
            offerFieldInitialized = true;
            offerValueEdit.setText(getPlayerValueText());
        }
    }

    private String getPlayerValueText() {
        // Plain digits with no separators. For example, a value of 2500000 gives "2500000", which
        // the text watcher then formats.
        return String.format(Locale.getDefault(), "%d", player.getValue());
    }

    private void rejectOffer() {

        if (!Util.isOnline()) {
            Toast.makeText(this, getString(R.string.UTIL_OFFLINE), Toast.LENGTH_SHORT).show();
        }
        else {
            rejectOfferTask = new RejectOfferTask();
            rejectOfferTask.execute();
        }
    }

    private void acceptOffer() {

        if (!Util.isOnline()) {
            Toast.makeText(this, getString(R.string.UTIL_OFFLINE), Toast.LENGTH_SHORT).show();
        }
        else {
            acceptOfferTask = new AcceptOfferTask();
            acceptOfferTask.execute();
        }
    }

    private void quitFromMarket() {

        if (!Util.isOnline()) {
            Toast.makeText(this, getString(R.string.UTIL_OFFLINE), Toast.LENGTH_SHORT).show();
        }
        else {
            quitFromSaleTask = new QuitFromSaleTask();
            quitFromSaleTask.execute();
        }
    }

    /**
     * Validation runs first, and the online check only after, inside putPlayerOnSale.
     */
    private void validateAndPutOnSale() {
        if (validateSaleValue()) {
            putPlayerOnSale();
        }
    }

    private void validateAndMakeOffer() {
        if (validateOfferValue()) {
            makeOffer();
        }
    }

    private void cancelOffer() {

        if (!Util.isOnline()) {
            Util.showOfflineMessage();
        }
        else {
            cancelOfferTask = new CancelOfferTask();
            cancelOfferTask.execute();
        }
    }

    /**
     * If the text contains any dot, all dots are removed; otherwise all commas are removed. For
     * example, "1.250.000" and "1,250,000" both give "1250000".
     */
    private String getSaleValueDigits() {
        String saleValue = saleValueEdit.getText().toString();

        String userDigits;
        if (saleValue.contains(".")) {
            userDigits = saleValue.replace(".", "");
        }
        else {
            userDigits = saleValue.replace(",", "");
        }

        return userDigits;
    }

    /**
     * Checks run in order: length, parse, upper limit, then at least the player's current value.
     * The first failure shows its toast and returns false.
     */
    private boolean validateSaleValue() {

        boolean valid = false;

        String userDigits = getSaleValueDigits();

        //limite de caracteres
        //tiene que ser mayor o igual que su valor

        if (userDigits.length() > 9) {
            Util.showToast(R.string.PLAYER_DETAILS_PUT_PLAYER_ON_SALE_ERROR_TOO_HIGH);
        }
        else {
            int amount = 0;

            try {
                amount = Integer.parseInt(userDigits);

            } catch (Exception e) {
                if (userDigits.isEmpty()) {
                    Util.showToast(R.string.PLAYER_DETAILS_PUT_PLAYER_ON_SALE_ERROR);
                }
                else {
                    Util.showToast(R.string.UTIL_ERROR);
                }

                return valid;
            }

            // For a player valued 2,000,000: "1.500.000" is rejected as too low, "2.000.000" is
            // accepted, and "150.000.000" is rejected as too high.
            if (amount > 100000000) {
                Util.showToast(R.string.PLAYER_DETAILS_PUT_PLAYER_ON_SALE_ERROR_TOO_HIGH);
            }
            else if (amount < player.getValue()) {
                Util.showToast(R.string.PLAYER_DETAILS_PUT_PLAYER_ON_SALE_ERROR);
            }
            else {
                valid = true;
            }
        }

        return valid;
    }

    private String getOfferValueDigits() {

        String offerValue = offerValueEdit.getText().toString();

        String userDigits;
        if (offerValue.contains(".")) {
            userDigits = offerValue.replace(".", "");
        }
        else {
            userDigits = offerValue.replace(",", "");
        }

        return userDigits;
    }

    /**
     * Any parse failure is printed and gives 0, so the steppers treat an empty or unreadable field
     * as zero.
     */
    private int getOfferValue() {

        String offerDigits = getOfferValueDigits();

        int amount = 0;

        try {
            amount = Integer.parseInt(offerDigits);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return amount;
    }

    /**
     * Uses the same steps as validateSaleValue with the offer messages. The lower bound is the
     * player's value, not the asking sale price.
     */
    private boolean validateOfferValue() {

        boolean valid = false;

        String userDigits = getOfferValueDigits();

        //limite de caracteres
        //tiene que ser mayor o igual que su valor

        if (userDigits.length() > 9) {
            Util.showToast(R.string.PLAYER_DETAILS_MAKE_OFFER_ERROR_TOO_HIGH);
        }
        else {
            int amount = 0;

            try {
                amount = Integer.parseInt(userDigits);

            } catch (Exception e) {
                if (userDigits.isEmpty()) {
                    Util.showToast(R.string.PLAYER_DETAILS_MAKE_OFFER_ERROR);
                }
                else {
                    Util.showToast(R.string.UTIL_ERROR);
                }

                return valid;
            }

            if (amount > 100000000) {
                Util.showToast(R.string.PLAYER_DETAILS_MAKE_OFFER_ERROR_TOO_HIGH);
            }
            else if (amount < player.getValue()) {
                Util.showToast(R.string.PLAYER_DETAILS_MAKE_OFFER_ERROR);
            }
            else {
                valid = true;
            }
        }

        return valid;
    }

    private void confirmFirePlayer() {

        // Only the positive button does anything; the negative one simply lets the dialog close.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        firePlayer();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        // The figure shown in the message is 80 percent of the player's value, rounded. For
        // example, 2,500,000 shows 2,000,000. The amount actually credited is left to TeamService.
        int fireValue = Math.round(player.getValue() * 0.8f);
        String fireValueText = Util.showCurrencyValue(fireValue);

        new AlertDialog
                .Builder(this)
                .setMessage(getString(R.string.PLAYER_DETAILS_FIRE_PLAYER_ADVICE) + " (" + fireValueText + ")")
                .setPositiveButton(getString(R.string.UTIL_YES), listener)
                .setNegativeButton(getString(R.string.UTIL_NO), listener)
                .show();
    }

    /**
     * A player who can't be bought by clause is stopped here, before the dialog. The money check
     * happens later, in payClause, after the user confirms.
     */
    private void confirmPayClause() {

        if (!player.isClausulable()) {

            Toast.makeText(this, getString(R.string.PLAYER_DETAILS_PAY_CLAUSE_NOT_CLAUSULABLE), Toast.LENGTH_LONG).show();
            return;
        }

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        payClause();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        // The confirmation text is built from the string resource with the player's formatted
        // clause inserted.
        new AlertDialog
                .Builder(this)
                .setMessage(getString(R.string.PLAYER_DETAILS_PAY_CLAUSE_ADVICE, player.getClauseValueString()))
                .setPositiveButton(getString(R.string.UTIL_YES), listener)
                .setNegativeButton(getString(R.string.UTIL_NO), listener)
                .show();
    }

    private void closeScreen() {
        // Finishes without calling setResult, so callers receive no RESULT_OK from this path.
        finish();
    }

    private void updateLayoutForMode() {

        // Used to give the primary button full width whenever the secondary button is hidden in
        // that layout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        switch (screenMode) {

            // Owner, not on sale: the sale price is editable, the offer area is hidden, and both
            // buttons are shown (put on sale and fire).
            case 0:

                saleValueEdit.setEnabled(true);
                offerLayout.setVisibility(View.GONE);
                separatorView.setVisibility(View.GONE);
                saleLayout.setBackgroundResource(R.drawable.layout_single_background);

                primaryActionButton.setText(R.string.PLAYER_DETAILS_PUT_PLAYER_ON_SALE);

                secondaryActionButton.setVisibility(View.VISIBLE);
                secondaryActionButton.setText(R.string.PLAYER_DETAILS_FIRE_PLAYER);

                break;

            // Owner, already on sale: the asking price is shown read-only and only the
            // quit-from-market button remains, at full width.
            case 1:

                saleValueEdit.setEnabled(false);
                offerLayout.setVisibility(View.GONE);
                separatorView.setVisibility(View.GONE);
                saleLayout.setBackgroundResource(R.drawable.layout_single_background);

                primaryActionButton.setText(R.string.PLAYER_DETAILS_QUIT_FROM_MARKET);
                primaryActionButton.setLayoutParams(layoutParams);

                secondaryActionButton.setVisibility(View.GONE);

                break;

            // Another team's player or a free agent: the sale field is read-only, and the three
            // branches below set which of offer and clause is possible.
            case 2:

                saleValueEdit.setEnabled(false);

                primaryActionButton.setText(R.string.PLAYER_DETAILS_MAKE_OFFER);

                secondaryActionButton.setText(R.string.PLAYER_DETAILS_PAY_CLAUSE);

                // Free agents can only receive an offer, so the clause button is hidden and the
                // offer button takes full width.
                if (player.isFreeAgent()) {

                    offerLayout.setVisibility(View.VISIBLE);
                    separatorView.setVisibility(View.VISIBLE);

                    primaryActionButton.setVisibility(View.VISIBLE);
                    primaryActionButton.setLayoutParams(layoutParams);

                    secondaryActionButton.setVisibility(View.GONE);
                }
                else if (player.isOnSale()) {

                    offerLayout.setVisibility(View.VISIBLE);
                    separatorView.setVisibility(View.VISIBLE);

                    primaryActionButton.setVisibility(View.VISIBLE);
                    secondaryActionButton.setVisibility(View.VISIBLE);
                }
                else {

                    saleLayout.setVisibility(View.GONE);
                    offerLayout.setVisibility(View.GONE);
                    separatorView.setVisibility(View.GONE);

                    primaryActionButton.setVisibility(View.GONE);
                    secondaryActionButton.setVisibility(View.VISIBLE);
                }

                break;

            // Owner answering an offer: both fields are read-only and the steppers are hidden, so
            // only accept and reject act.
            case 3:

                saleValueEdit.setEnabled(false);
                offerValueEdit.setEnabled(false);

                offerLayout.setVisibility(View.VISIBLE);
                separatorView.setVisibility(View.VISIBLE);
                hideOfferSteppers();

                primaryActionButton.setText(R.string.PLAYER_DETAILS_ANSWER_AN_OFFER_ACCEPT);

                secondaryActionButton.setVisibility(View.VISIBLE);
                secondaryActionButton.setText(R.string.PLAYER_DETAILS_ANSWER_AN_OFFER_REJECT);

                break;

            // The user's own offer on another player: it is shown read-only, and cancelling it is
            // the only action.
            case 4:

                saleValueEdit.setEnabled(false);
                offerValueEdit.setEnabled(false);

                offerLayout.setVisibility(View.VISIBLE);
                separatorView.setVisibility(View.VISIBLE);
                hideOfferSteppers();

                primaryActionButton.setText(R.string.PLAYER_DETAILS_CANCEL_AN_OFFER);
                primaryActionButton.setLayoutParams(layoutParams);

                secondaryActionButton.setVisibility(View.GONE);

                break;
        }
    }

    private void hideOfferSteppers() {

        // INVISIBLE keeps the steppers' space, so the read-only offer field stays where it sits in
        // the editable modes.
        downButton.setVisibility(View.INVISIBLE);
        doubleDownButton.setVisibility(View.INVISIBLE);
        upButton.setVisibility(View.INVISIBLE);
        doubleUpButton.setVisibility(View.INVISIBLE);
    }

    private void refreshView() {

        // Loads the picture asynchronously into a circle, using the options built in
        // initImageOptions.
        ImageLoader.getInstance().displayImage(player.getImage(), playerImage, imageOptions);

        // The header badges and clause buttons are refreshed before the text, and the sale and
        // offer fields last, because updateSaleFields depends on screenMode and on offer.
        updateSoldBadge();
        updateTwitterButton();
        updateClauseActions();
        updateFitStatusIcon();

        bindPlayerData();
        updateSaleFields();
    }

    private void updateSoldBadge() {

        // The sold badge shows only for players who are neither clausable nor free agents.
        if (player.isClausulable() || player.isFreeAgent()) {
            soldImage.setVisibility(View.GONE);
        }
        else {
            setSoldImage();
            soldImage.setVisibility(View.VISIBLE);
        }
    }

    private void updateTwitterButton() {

        if (player.getTwitter() == null || player.getTwitter().isEmpty()) {
            twitterButton.setVisibility(View.INVISIBLE);
        }
        else {
            twitterButton.setVisibility(View.VISIBLE);
        }
    }

    private void setSoldImage() {

        int resId;

        // Chooses the Spanish or English badge image from the current ISO language.
        if (LanguageManager.isSpanish(LanguageManager.getIsoLanguage())) {
            resId = R.drawable.player_sold_es;
        }
        else {
            resId = R.drawable.player_sold_en;
        }

        soldImage.setImageResource(resId);
    }

    private void updateClauseActions() {
        // Players from other teams never show clause actions. For the user's players, a clausable
        // one offers only the increase, and any other offers reject and accept.
        if (!player.isOnMyTeam()) {
            clauseActionsLayout.setVisibility(View.GONE);
        }
        else {
            if (player.isClausulable()) {
                clauseActionsLayout.setVisibility(View.VISIBLE);
                increaseClauseButton.setVisibility(View.VISIBLE);
                rejectClauseButton.setVisibility(View.GONE);
                acceptClauseButton.setVisibility(View.GONE);
            }
            else {
                clauseActionsLayout.setVisibility(View.VISIBLE);
                increaseClauseButton.setVisibility(View.GONE);
                rejectClauseButton.setVisibility(View.VISIBLE);
                acceptClauseButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateFitStatusIcon() {

        // Any fit status other than the low and high constants gets the neutral icon.
        if (player.getFitStatus() == Player.FIT_STATUS_LOW) {
            fitStatusImage.setImageResource(R.drawable.fit_status_low);
        }
        else if (player.getFitStatus() == Player.FIT_STATUS_HIGH) {
            fitStatusImage.setImageResource(R.drawable.fit_status_high);
        }
        else {
            fitStatusImage.setImageResource(R.drawable.fit_status_equal);
        }
    }

    private void bindPlayerData() {

        positionText.setText(player.getPosition1stLetter());
        playerNameText.setText(player.getName());
        clubText.setText(String.format("%s", player.getClub()));

        if (player.isNextGameAtHome()) {
            homeGameImage.setImageResource(R.drawable.home);
        }
        else {
            homeGameImage.setImageResource(R.drawable.visitor);
        }
        nextOpponentText.setText(String.format("%s", player.getNextOpponentFormatted()));

        valuationText.setText(player.getValuationString());
        valuationLastDayText.setText(player.getValuationLastDayString());
        pointsText.setText(String.format("%s", player.getPoints()));
        assistancesText.setText(String.format("%s", player.getAssistances()));
        reboundsText.setText(String.format("%s", player.getRebounds()));

        playerValueText.setText(player.getValueString());

        // Free agents have no clause or workout to show, so dashes are shown instead.
        if (player.isFreeAgent()) {
            clauseValueText.setText("- €");
            workoutText.setText("-");
        }
        else {
            clauseValueText.setText(player.getClauseValueString());
            workoutText.setText(String.format("%s", player.getWorkout()));
        }
    }

    private void updateSaleFields() {

        // Mode 0 seeds the editable sale field with the player's value. Modes 1 and 2 show the
        // stored sale price. Modes 3 and 4 also fill the offer field from the offer passed in.
        switch (screenMode) {

            case 0:
                saleValueEdit.setText(getPlayerValueText());
                // The cursor is placed at the end of the text as it reads after setText, so the
                // user can type after the digits.
                saleValueEdit.setSelection(saleValueEdit.getText().toString().length());
                break;

            case 1:
                saleValueEdit.setText(player.getSaleValueString());
                break;

            case 2:
                saleValueEdit.setText(player.getSaleValueString());
                break;

            case 3:
            case 4:

                saleValueEdit.setText(player.getSaleValueString());
                // offerFieldInitialized stays false here, but in these modes the field is disabled
                // and the steppers are hidden, so initOfferField cannot overwrite it.
                offerValueEdit.setText(offer.getValueString());
                break;
        }
    }

    private void setupClauseButtons() {

        // Shows a one-off help showcase on whichever clause button updateClauseActions made
        // visible. Other teams' players get none.
        if (player.isOnMyTeam()) {
            if (player.isClausulable()) {
                initIncreaseClauseAction();

            }
            else {
                initRejectClauseAction();
            }
        }
    }

    private void initIncreaseClauseAction() {
        increaseClauseAction = new HelpShowcase(60,
                R.id.player_details_btnIncreaseClause,
                this, null);

        increaseClauseAction.show();
    }

    private void initRejectClauseAction() {
        rejectClauseAction = new HelpShowcase(61,
                R.id.player_details_btnRejectClause,
                this, null);

        rejectClauseAction.show();
    }

    /**
     * The task is kept in interstitialTask so that onStop can cancel it before it shows anything.
     */
    private void runInterstitialTask() {
        interstitialTask = new InterstitialTask();
        interstitialTask.execute();
    }

// -------------------------------------------------------------------------------------------------
//  Tareas asíncronas
// -------------------------------------------------------------------------------------------------

    private class InterstitialTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // InterstitialManager decides, for the player details placement, whether an ad is
            // shown now.
            InterstitialManager.getInstance().showIfNecessary(InterstitialManager.PLAYER_DETAILS);
        }
    }

    /**
     * The overlay is shown before the request and hidden after it. A false result leaves the
     * screen open with no message from this class.
     */
    private class PayClauseTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingAnimation.getInstance().show(getWindow());
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on the background thread and passes the activity as the service's context.
            return ClauseService.getInstance().payClause(player, PlayerDetailsActivity.this);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            LoadingAnimation.getInstance().hide(getWindow());

            if (result) {
                AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_PLAYER_CLAUSE_PAYED);
                Toast.makeText(PlayerDetailsActivity.this, getString(R.string.PLAYER_DETAILS_PAY_CLAUSE_RESPONSE), Toast.LENGTH_SHORT).show();
                // On success, the caller gets RESULT_OK with no data, and the screen closes.
                PlayerDetailsActivity.this.setResult(RESULT_OK);
                PlayerDetailsActivity.this.finish();
            }
        }
    }

    /**
     * Sends the rejection using the id of the offer passed in through the intent extras.
     */
    private class RejectOfferTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingAnimation.getInstance().show(getWindow());
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return OfferService.getInstance().rejectOffer(offer.getOfferId(), PlayerDetailsActivity.this);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            LoadingAnimation.getInstance().hide(getWindow());

            if (result) {
                AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_PLAYER_OFFER_REJECTED);
                Toast.makeText(PlayerDetailsActivity.this, getString(R.string.PLAYER_DETAILS_ANSWER_AN_OFFER_REJECTED_RESPONSE), Toast.LENGTH_SHORT).show();
                PlayerDetailsActivity.this.setResult(RESULT_OK);
                PlayerDetailsActivity.this.finish();
            }
        }
    }

    /**
     * Unlike rejection, acceptance passes the whole offer object to the service.
     */
    private class AcceptOfferTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingAnimation.getInstance().show(getWindow());
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return OfferService.getInstance().acceptOffer(offer, PlayerDetailsActivity.this);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            LoadingAnimation.getInstance().hide(getWindow());

            if (result) {
                AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_PLAYER_OFFER_ACCEPTED);
                Toast.makeText(PlayerDetailsActivity.this, getString(R.string.PLAYER_DETAILS_ANSWER_AN_OFFER_ACCEPTED_RESPONSE), Toast.LENGTH_SHORT).show();
                PlayerDetailsActivity.this.setResult(RESULT_OK);
                PlayerDetailsActivity.this.finish();
            }
        }
    }

    /**
     * Asks TeamService to remove the player. Success ends with RESULT_OK and the screen closes.
     */
    private class FirePlayerTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingAnimation.getInstance().show(getWindow());
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return TeamService.getInstance().firePlayer(player, PlayerDetailsActivity.this);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            LoadingAnimation.getInstance().hide(getWindow());

            if (result) {
                AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_PLAYER_FIRED);
                Toast.makeText(PlayerDetailsActivity.this, getString(R.string.PLAYER_DETAILS_FIRE_PLAYER_RESPONSE), Toast.LENGTH_SHORT).show();
                PlayerDetailsActivity.this.setResult(RESULT_OK);
                PlayerDetailsActivity.this.finish();
            }
        }
    }

    /**
     * Takes the player off the market by id only; the asking price is not sent.
     */
    private class QuitFromSaleTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingAnimation.getInstance().show(getWindow());
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return TeamService.getInstance().quitPlayerOnSale(player.getPlayerId(), PlayerDetailsActivity.this);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            LoadingAnimation.getInstance().hide(getWindow());

            if (result) {
                AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_PLAYER_QUIT_FROM_SALE);
                Util.showToast(R.string.PLAYER_DETAILS_QUIT_FROM_MARKET_RESPONSE);
                PlayerDetailsActivity.this.setResult(RESULT_OK);
                PlayerDetailsActivity.this.finish();
            }
        }
    }

    /**
     * The price text is captured in onPreExecute on the main thread, because the EditText must not
     * be read from the background thread.
     */
    private class PutOnSaleTask extends AsyncTask<Void, Void, Boolean> {

        private String priceText;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingAnimation.getInstance().show(getWindow());
            priceText = getSaleValueDigits();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The digits were checked by validateSaleValue before this task was created, so they
            // parse to an int of at most 100,000,000.
            int price = Integer.parseInt(priceText);
            return TeamService.getInstance().putPlayerOnSale(player.getPlayerId(), price, PlayerDetailsActivity.this);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            LoadingAnimation.getInstance().hide(getWindow());

            if (result) {
                AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_PLAYER_PUT_ON_SALE);
                Toast.makeText(PlayerDetailsActivity.this, getString(R.string.PLAYER_DETAILS_PUT_PLAYER_ON_SALE_RESPONSE), Toast.LENGTH_SHORT).show();
                PlayerDetailsActivity.this.setResult(RESULT_OK);
                PlayerDetailsActivity.this.finish();
            }
        }
    }

    /**
     * Withdraws the user's own offer by id. It is reached only from mode 4, where offer came from
     * the intent.
     */
    private class CancelOfferTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingAnimation.getInstance().show(getWindow());
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return OfferService.getInstance().cancelOffer(offer.getOfferId(), PlayerDetailsActivity.this);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            LoadingAnimation.getInstance().hide(getWindow());

            if (result) {
                AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_PLAYER_OFFER_CANCELLED);
                Toast.makeText(PlayerDetailsActivity.this, getString(R.string.PLAYER_DETAILS_CANCEL_AN_OFFER_RESPONSE), Toast.LENGTH_SHORT).show();
                PlayerDetailsActivity.this.setResult(RESULT_OK);
                PlayerDetailsActivity.this.finish();
            }
        }
    }

    /**
     * Returns the created offer, or null on failure. Null leaves the screen open after hiding the
     * overlay.
     */
    private class MakeOfferTask extends AsyncTask<Void, Void, Offer> {

        private String offerText;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingAnimation.getInstance().show(getWindow());
            // The offer digits are read on the main thread here and parsed later in
            // doInBackground.
            offerText = getOfferValueDigits();
        }

        @Override
        protected Offer doInBackground(Void... params) {
            int price = Integer.parseInt(offerText);
            return OfferService.getInstance().makeOffer(player.getPlayerId(), price, PlayerDetailsActivity.this);
        }

        @Override
        protected void onPostExecute(Offer result) {
            super.onPostExecute(result);
            LoadingAnimation.getInstance().hide(getWindow());

            if (result != null) {
                AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_PLAYER_OFFER_MADE);
                Toast.makeText(PlayerDetailsActivity.this, getString(R.string.PLAYER_DETAILS_MAKE_OFFER_RESPONSE), Toast.LENGTH_SHORT).show();
                // The new offer goes back to the caller under "EXTRA_OFFER", the same key this
                // screen reads when opened for an existing offer.
                Intent intent = new Intent();
                intent.putExtra("EXTRA_OFFER", result);
                PlayerDetailsActivity.this.setResult(RESULT_OK, intent);
                PlayerDetailsActivity.this.finish();
            }
        }
    }
}
