/*
 * Draws a navigation bar with a title, two left and two right image buttons, and a team value and
 * money area, all configured from XML attributes and adjustable afterwards. The constructor
 * inflates the layout, reads every attribute into fields, recycles the typed array, finds the
 * views and only then applies the stored values, because applying them needs the views. Later
 * setters change icons, click listeners, title and money directly on the views, and setShowMoney
 * switches the two money layouts together.
 */
package com.tallator.tbm.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallator.tbm.MyApplication;
import com.tallator.tbm.R;

public class NavigationBar extends FrameLayout {
    private ImageView buttonLeft;
    private ImageView buttonLeftSecond;
    private ImageView buttonRight;
    private ImageView buttonRightSecond;
    private LinearLayout moneyLayout;
    private LinearLayout teamValueAndMoneyLayout;
    private TextView titleView;
    private TextView moneyLabel, moneyValue;

    /**
     * Icons and flags captured from XML for applyAttributes. Icons left null keep whatever image
     * the layout already sets.
     */
    private Drawable leftIcon;
    private Drawable leftSecondIcon;
    private Drawable rightIcon;
    private Drawable rightSecondIcon;
    private String title;
    private String money;
    private boolean leftSecondVisible;
    private boolean rightVisible;
    private boolean rightSecondVisible;
    private boolean showMoney;

	public NavigationBar(Context context) {
        this(context, null);
    }

	public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflateLayout(context);

        // The attributes are copied into fields before recycle, since a typed array must not be
        // read after it is recycled.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NavigationBar, 0, 0);
        readAttributes(typedArray);
        typedArray.recycle();

        // Views are looked up only after inflation, and applyAttributes runs last because it
        // writes to these views.
        findViews();
        checkEditMode();
        applyAttributes();
    }

    private void findViews() {
        titleView = (TextView) findViewById(R.id.navigation_bar_title);
        buttonLeft = (ImageView) findViewById(R.id.navigation_bar_btnLeft);
        buttonLeftSecond = (ImageView) findViewById(R.id.navigation_bar_btnLeftSecond);
        buttonRight = (ImageView) findViewById(R.id.navigation_bar_btnRight);
        buttonRightSecond = (ImageView) findViewById(R.id.navigation_bar_btnRightSecond);
        teamValueAndMoneyLayout = (LinearLayout) findViewById(R.id.navigation_bar_layoutTeamValueAndMoney);
        moneyLayout = (LinearLayout) findViewById(R.id.navigation_bar_layoutMoney);
        moneyLabel = (TextView) findViewById(R.id.navigation_bar_txtMoney);
        moneyValue = (TextView) findViewById(R.id.navigation_bar_txtMoneyValue);
    }

    private void inflateLayout(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.navigation_bar, this, true);
    }

    /**
     * The indices follow the order of R.styleable.NavigationBar. The first right button is
     * visible by default, while the second buttons and the money area are hidden by default. A
     * missing title or icon reads as null.
     */
    private void readAttributes(TypedArray typedArray) {
        title = typedArray.getString(R.styleable.NavigationBar_navTitle);
        leftSecondVisible = typedArray.getBoolean(R.styleable.NavigationBar_navLeftSecondVisible, false);
        rightVisible = typedArray.getBoolean(R.styleable.NavigationBar_navRightVisible, true);
        rightSecondVisible = typedArray.getBoolean(R.styleable.NavigationBar_navRightSecondVisible, false);
        leftIcon = typedArray.getDrawable(R.styleable.NavigationBar_navLeftIcon);
        leftSecondIcon = typedArray.getDrawable(R.styleable.NavigationBar_navLeftSecondIcon);
        rightIcon = typedArray.getDrawable(R.styleable.NavigationBar_navRightIcon);
        rightSecondIcon = typedArray.getDrawable(R.styleable.NavigationBar_navRightSecondIcon);
        showMoney = typedArray.getBoolean(R.styleable.NavigationBar_navShowMoney, false);
    }

    private void checkEditMode() {
        if (!this.isInEditMode()) {
        }
    }

    private void applyAttributes() {
        if (title != null) {
            titleView.setText(title);
        }

        // A null icon leaves the layout's own image in place rather than clearing it.
        if (leftIcon != null) {
            buttonLeft.setImageDrawable(leftIcon);
        }

        // The second buttons use GONE when hidden, so they take no space.
        if (leftSecondVisible) {
            buttonLeftSecond.setVisibility(View.VISIBLE);
        } else {
            buttonLeftSecond.setVisibility(View.GONE);
        }

        if (leftSecondIcon != null) {
            buttonLeftSecond.setImageDrawable(leftSecondIcon);
        }

        if (rightVisible) {
            buttonRight.setVisibility(View.VISIBLE);
        } else {
            // The first right button uses INVISIBLE instead of GONE, so its slot stays reserved in
            // the layout, while the other hidden buttons collapse.
            buttonRight.setVisibility(View.INVISIBLE);
        }

        if (rightIcon != null) {
            buttonRight.setImageDrawable(rightIcon);
        }

        if (rightSecondVisible) {
            buttonRightSecond.setVisibility(View.VISIBLE);
        } else {
            buttonRightSecond.setVisibility(View.GONE);
        }

        if (rightSecondIcon != null) {
            buttonRightSecond.setImageDrawable(rightSecondIcon);
        }

        // Shared with setShowMoney, so the XML attribute and the setter follow the same rule.
        updateMoneyVisibility();
    }

    private void updateMoneyVisibility() {
        // The team value area and the money area are shown or hidden together, and no setter
        // changes just one of them.
        if (showMoney) {
            teamValueAndMoneyLayout.setVisibility(View.VISIBLE);
            moneyLayout.setVisibility(View.VISIBLE);
        } else {
            teamValueAndMoneyLayout.setVisibility(View.GONE);
            moneyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * These setters act on the views directly and do not update the icon fields from XML, which
     * are only used once in applyAttributes.
     */
    public void setButtonLeftIcon(int id) { buttonLeft.setImageResource(id); }
    public void setButtonLeftListener(OnClickListener listener) { buttonLeft.setOnClickListener(listener); }

    public void setButtonLeftSecondIcon(int id) { buttonLeftSecond.setImageResource(id); }
    public void setButtonLeftSecondListener(OnClickListener listener) { buttonLeftSecond.setOnClickListener(listener); }

    public void setButtonRightIcon(int id) { buttonRight.setImageResource(id); }
    public void setButtonRightListener(OnClickListener listener) { buttonRight.setOnClickListener(listener); }

    public void setButtonRightSecondIcon(int id) { buttonRightSecond.setImageResource(id); }
    public void setButtonRightSecondListener(OnClickListener listener) { buttonRightSecond.setOnClickListener(listener); }

    public void setMoney(String money) {
        this.money = money;
        moneyValue.setText(money);
    }

    public void setShowMoney(boolean showMoney) {
        this.showMoney = showMoney;
        updateMoneyVisibility();
    }

    /**
     * Resolves the string through the application context rather than the view's context, then
     * sets it just as setTitle(String) does.
     */
    public void setTitle(int titleId) { this.title = MyApplication.getAppContext().getString(titleId); titleView.setText(title); }

    public void setTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }
}
