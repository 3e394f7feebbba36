/*
 * Wraps a support Toolbar with its own title text and a money area, installs it as the host
 * activity's action bar, and shows either a menu or a back drawable as the home icon. The
 * constructor reads the title, menu-icon and money flags from XML, inflates the layout, finds the
 * views, registers the toolbar with the activity and hooks up clicks. This order matters, because
 * each step uses what an earlier one set. Tapping the title or the money area calls the add-money
 * listener, but only while money is shown.
 */
package com.tallator.tbm.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallator.tbm.R;
import com.tallator.tbm.util.BaseActivity;

// Custom toolbar:
// supports menu or back navigation icon
// supports money
public class MyToolbar extends FrameLayout {
    /**
     * Null until setupActionBar runs outside edit mode and the activity returns one.
     * updateNavigationIcon and the public navigation setters use it.
     */
    private android.support.v7.app.ActionBar actionBar;
    private Context context;
    private Toolbar toolbar;
    private TextView titleView;
    private LinearLayout moneyLayout;
    private TextView moneyView;

    private String title;
    private boolean showMenuIcon;
    private boolean showMoney;

    private OnAddMoneyClickListener onAddMoneyClickListener;

    public interface OnAddMoneyClickListener {
        void onClick();
    }

    public MyToolbar(Context context) {
        this(context, null);
    }

    public MyToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Kept for readAttributes, setupActionBar and setTitle(int), which need it after
        // construction. setupActionBar casts it to BaseActivity.
        this.context = context;

        inflateLayout(context);
        readAttributes(attrs);
        findViews();
        setupActionBar();
        setupClickListeners();
    }

    private void inflateLayout(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.toolbar, this, true);
    }

    private void readAttributes(AttributeSet attrs) {
        // The indices follow the order of R.styleable.MyToolbar: 0 is the title, 1 the
        // menu icon flag, 2 the money flag. Both flags default to false.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyToolbar, 0, 0);

        title = typedArray.getString(R.styleable.MyToolbar_tbmTitle);
        showMenuIcon = typedArray.getBoolean(R.styleable.MyToolbar_tbmShowMenuIcon, false);
        showMoney = typedArray.getBoolean(R.styleable.MyToolbar_tbmShowMoney, false);

        typedArray.recycle();
    }

    private void findViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.toolbar_txtTitle);
        moneyLayout = (LinearLayout) findViewById(R.id.toolbar_layoutMoney);
        moneyView = (TextView) findViewById(R.id.toolbar_txtMoneyValue);
    }

    private void setupActionBar() {
        // Skipped when isInEditMode is true, so the preview shows the inflated layout without the
        // activity cast, the action bar setup or the title text.
        if (!this.isInEditMode()) {
            ((BaseActivity) context).setSupportActionBar(toolbar);
            actionBar = ((BaseActivity) context).getSupportActionBar();
            if (actionBar != null) {
                // Enabling home-as-up makes the indicator chosen by updateNavigationIcon appear;
                // the drawable only decides between menu and back.
                actionBar.setDisplayHomeAsUpEnabled(true);
                updateNavigationIcon();
                updateMoneyVisibility();
            }
            // The title goes into the separate text view, from the value read in readAttributes. A
            // missing attribute reads as null.
            titleView.setText(title);
        }
    }

    private void setupClickListeners() {
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onToolbarClick();
            }
        });
        moneyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onToolbarClick();
            }
        });
    }

    private void onToolbarClick() {
        // Both click targets end up here. With showMoney false or no listener registered, taps do
        // nothing.
        if (showMoney && onAddMoneyClickListener != null) {
            onAddMoneyClickListener.onClick();
        }
    }

    private void updateNavigationIcon() {
        if (showMenuIcon) {
            actionBar.setHomeAsUpIndicator(R.drawable.menu);
        } else {
            actionBar.setHomeAsUpIndicator(R.drawable.back);
        }
    }

    private void updateMoneyVisibility() {
        if (showMoney) {
            moneyLayout.setVisibility(View.VISIBLE);
        } else {
            moneyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * These setters write the drawable directly and keep the flag in step, so they need
     * setupActionBar to have produced an action bar first.
     */
    public void setMenuNavigation() {
        showMenuIcon = true;
        actionBar.setHomeAsUpIndicator(R.drawable.menu);
    }

    public void setBackNavigation() {
        showMenuIcon = false;
        actionBar.setHomeAsUpIndicator(R.drawable.back);
    }

    public void setMoney(String money) {
        moneyView.setText(money);
    }

    public void setOnClickAddMoneyListener(OnAddMoneyClickListener onAddMoneyClickListener) {
        this.onAddMoneyClickListener = onAddMoneyClickListener;
    }

    /**
     * Changing the flag also changes click behaviour, since onToolbarClick checks it.
     */
    public void setShowMoney(boolean showMoney) {
        this.showMoney = showMoney;
        updateMoneyVisibility();
    }

    public void setTitle(int titleId) { setTitle(context.getString(titleId)); }

    public void setTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }
}
