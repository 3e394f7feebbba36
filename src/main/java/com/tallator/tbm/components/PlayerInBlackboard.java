/*
 * Shows one player as a circular photo with a name and a valuation line. The constructor builds
 * the image loader options, inflates the layout and finds the three views. setPlayer then fills
 * them, or shows dashes and the placeholder image when given null. Images come through the
 * Universal Image Loader singleton, which must already be initialised before setPlayer is called.
 */
package com.tallator.tbm.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallator.tbm.R;
import com.tallator.tbm.data.Player;
import com.tallator.tbm.util.CircleBitmapDisplay;
import com.tallator.tbm.util.ImageUtils;

public class PlayerInBlackboard extends LinearLayout {
    private TextView nameView;
    private TextView valuationView;
    private ImageView playerImage;
    /**
     * Null in the layout editor, since initImageOptions builds it only outside edit mode.
     */
    private DisplayImageOptions imageOptions;

    public PlayerInBlackboard(Context context) {
        this(context, null);
    }

    public PlayerInBlackboard(Context context, AttributeSet attrs) {
        super(context, attrs);

        initImageOptions();
        inflateLayout(context);
        findViews();
        checkEditMode();
    }

    private void initImageOptions() {
        if (!this.isInEditMode()) {
            // The same drawable is used while loading and for an empty URI, so a player without an
            // image looks the same as one whose photo is still loading.
            Drawable defaultUserImage = ImageUtils.createUserImageDrawableCircleBlack();

            imageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(defaultUserImage)
                    .showImageForEmptyUri(defaultUserImage)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new CircleBitmapDisplay()) // to see the image always in circle
                    .build();
        }
}

    private void inflateLayout(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.player_in_blackboard, this, true);
    }

    private void findViews() {
        playerImage = (ImageView) findViewById(R.id.player_in_blackboard_imgPlayer);
        nameView = (TextView) findViewById(R.id.player_in_blackboard_txtName);
        valuationView = (TextView) findViewById(R.id.player_in_blackboard_txtValuation);
    }

    private void checkEditMode() {
        if (!this.isInEditMode()) {

        }
    }

    public void setPlayer(Player player) {
        // A null player still writes all three views, so a view shown again never keeps the
        // previous player's data.
        if (player != null) {
            nameView.setText(player.getName());
            valuationView.setText(player.getValuationLastDayStringInBlackboard());
            ImageLoader.getInstance().displayImage(player.getImage(), playerImage, imageOptions);
        } else {
            nameView.setText("---");
            valuationView.setText("-");
            // A null URI makes the loader show the empty-URI image, so the previous photo is
            // replaced by the placeholder.
            ImageLoader.getInstance().displayImage(null, playerImage, imageOptions);
        }
    }
}
