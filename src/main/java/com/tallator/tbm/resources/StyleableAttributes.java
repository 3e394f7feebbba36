package com.tallator.tbm.resources;

import com.tallator.tbm.R;

/**
 * Attribute arrays of the app's custom views, for Context.obtainStyledAttributes. They stand in
 * for R.styleable.MyToolbar and R.styleable.NavigationBar: the index of each attribute is its
 * position here. The attributes are declared in res/values/attrs.xml in this same order, and aapt
 * numbers the app's own attributes in declaration order, so each array is sorted ascending, as
 * obtainStyledAttributes requires.
 */
public final class StyleableAttributes {

    /** [0] title (string), [1] show menu icon (boolean), [2] show money (boolean). */
    public static final int[] MyToolbar = {
            R.attr.tbmTitle,
            R.attr.tbmShowMenuIcon,
            R.attr.tbmShowMoney
    };

    /**
     * [0] title, [1] left second visible, [2] right visible (default true), [3] right second
     * visible, [4] left icon, [5] left second icon, [6] right icon, [7] right second icon,
     * [8] show money.
     */
    public static final int[] NavigationBar = {
            R.attr.navTitle,
            R.attr.navLeftSecondVisible,
            R.attr.navRightVisible,
            R.attr.navRightSecondVisible,
            R.attr.navLeftIcon,
            R.attr.navLeftSecondIcon,
            R.attr.navRightIcon,
            R.attr.navRightSecondIcon,
            R.attr.navShowMoney
    };

    private StyleableAttributes() {
    }
}
