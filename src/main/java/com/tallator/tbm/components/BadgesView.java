/*
 * Shows five badge images for a team, each switched between an enabled and a disabled drawable
 * with a matching background. The constructors inflate the badges layout into this frame and look
 * up the five image views once. setTeam then stores the team and repaints every badge from its
 * boolean getters. Until setTeam gets a non-null team, the images are whatever the layout
 * declares.
 */
package com.tallator.tbm.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tallator.tbm.R;
import com.tallator.tbm.data.Team;

public class BadgesView extends FrameLayout {
    /**
     * One image view per badge, looked up once after inflation. updateBadges writes both the image
     * and the background of each.
     */
    private ImageView badge50Pts;
    private ImageView badge75Pts;
    private ImageView badge100Pts;
    private ImageView badge3ConsecutiveWins;
    private ImageView badge5ConsecutiveWins;
    /**
     * Last team passed to setTeam. updateBadges reads it, so it must be set before any repaint.
     */
    private Team team;

    public BadgesView(Context context) {
        this (context, null);
    }

    public BadgesView(Context context, AttributeSet attrs) {
        super (context, attrs);

        // Inflation must come before findViews, because the image ids only exist once badges_view
        // has been attached to this frame.
        inflateLayout(context);
        findViews();
    }

    private void findViews() {
        badge50Pts = (ImageView) findViewById(R.id.team_badges_imgBadge50pts);
        badge75Pts = (ImageView) findViewById(R.id.team_badges_imgBadge75pts);
        badge100Pts = (ImageView) findViewById(R.id.team_badges_imgBadge100pts);
        badge3ConsecutiveWins = (ImageView) findViewById(R.id.team_badges_imgBadge3consecutiveWins);
        badge5ConsecutiveWins = (ImageView) findViewById(R.id.team_badges_imgBadge5consecutiveWins);
    }

    private void inflateLayout(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root with attachToRoot true puts the layout's views inside this
        // FrameLayout, which lets findViewById on this view find them.
        layoutInflater.inflate(R.layout.badges_view, this, true);
    }

    /**
     * Each badge is set in both branches, image and background together. A view shown again for a
     * team without that badge therefore switches back to the disabled look instead of keeping the
     * old one.
     */
    private void updateBadges() {
        if (team.isBadge50pts()) {
            badge50Pts.setImageResource(R.drawable.team_badge_points_50_enabled);
            badge50Pts.setBackgroundResource(R.drawable.badge_enabled_background);
        } else {
            badge50Pts.setImageResource(R.drawable.team_badge_points_50_disabled);
            badge50Pts.setBackgroundResource(R.drawable.badge_disabled_background);
        }
        if (team.isBadge75pts()) {
            badge75Pts.setImageResource(R.drawable.team_badge_points_75_enabled);
            badge75Pts.setBackgroundResource(R.drawable.badge_enabled_background);
        } else {
            badge75Pts.setImageResource(R.drawable.team_badge_points_75_disabled);
            badge75Pts.setBackgroundResource(R.drawable.badge_disabled_background);
        }
        if (team.isBadge100pts()) {
            badge100Pts.setImageResource(R.drawable.team_badge_points_100_enabled);
            badge100Pts.setBackgroundResource(R.drawable.badge_enabled_background);
        } else {
            badge100Pts.setImageResource(R.drawable.team_badge_points_100_disabled);
            badge100Pts.setBackgroundResource(R.drawable.badge_disabled_background);
        }
        if (team.isBadge3consecutiveWins()) {
            badge3ConsecutiveWins.setImageResource(R.drawable.team_badge_winning_3_enabled);
            badge3ConsecutiveWins.setBackgroundResource(R.drawable.badge_enabled_background);
        } else {
            badge3ConsecutiveWins.setImageResource(R.drawable.team_badge_winning_3_disabled);
            badge3ConsecutiveWins.setBackgroundResource(R.drawable.badge_disabled_background);
        }
        if (team.isBadge5consecutiveWins()) {
            badge5ConsecutiveWins.setImageResource(R.drawable.team_badge_winning_5_enabled);
            badge5ConsecutiveWins.setBackgroundResource(R.drawable.badge_enabled_background);
        } else {
            badge5ConsecutiveWins.setImageResource(R.drawable.team_badge_winning_5_disabled);
            badge5ConsecutiveWins.setBackgroundResource(R.drawable.badge_disabled_background);
        }
    }

    public void setTeam(Team team) {
        // A null team is ignored, which leaves the previous team and the badges as they were.
        if (team != null) {
            this.team = team;
            updateBadges();
        }
    }
}
