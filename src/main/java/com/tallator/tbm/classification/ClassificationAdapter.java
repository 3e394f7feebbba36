/*
 * Binds classification rows for the three tab fragments from its own list rather than
 * ArrayAdapter's internal storage. Fragments call clear, then addAll, then notifyDataSetChanged.
 * That last call both redraws the list and recomputes whether the money column is shown. Each row
 * shows a one-based position, team, user and points, plus money when the flag allows. The
 * session's own team gets a highlighted background.
 */
package com.tallator.tbm.classification;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.data.ClassificationItem;
import com.tallator.tbm.data.Team;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ClassificationAdapter extends ArrayAdapter<ClassificationItem> {

    private Activity context;
    /**
     * The rows come only from this list, because getCount, getItem and getView all read it.
     */
    private List<ClassificationItem> classificationItems;
    private boolean showTeamMoney;

    ClassificationAdapter(Activity context){
        super(context, R.layout.row_classification);
        this.classificationItems = new ArrayList<>();
        this.context = context;

        // The list is still empty here, so the flag starts false until the first
        // notifyDataSetChanged.
        showTeamMoney();
    }

    /**
     * Compares team ids against the league's own team in SessionData, so a league must be loaded
     * there before any row is bound.
     */
    private boolean isMyTeam(Team team) {
        Team myTeam = SessionData.getInstance().getLeague().getMyTeam();
        return team.getTeamId() == myTeam.getTeamId();
    }

    // The money column is shown only if any other team has money
    private void showTeamMoney() {
        this.showTeamMoney = false;

        for (ClassificationItem item : this.classificationItems) {
            Team team = item.getTeam();

            // The own team never counts. For example, if only the own team has nonzero money, the
            // column stays hidden. The loop stops at the first other team with nonzero money.
            if (!isMyTeam(team) && team.getMoney() != 0) {
                this.showTeamMoney = true;
                break;
            }
        }
    }

    /**
     * Only appends to the list. Nothing is redrawn and the money flag isn't updated until
     * notifyDataSetChanged is called.
     */
    public void addAll (List<ClassificationItem> classificationItems){
        this.classificationItems.addAll(classificationItems);
    }

    @Override
    public void clear() {
        this.classificationItems.clear();
    }

    @Override
    public int getCount() {
        return this.classificationItems.size();
    }

    @Override
    public ClassificationItem getItem(int position) {
        return this.classificationItems.get(position);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        View rowView = v;
        ViewHolder viewHolder;

        // A recycled row carries its ViewHolder in its tag, so findViewById runs only when a new
        // row is inflated.
        if (rowView == null) {
            LayoutInflater layoutInflater = this.context.getLayoutInflater();
            rowView = layoutInflater.inflate(R.layout.row_classification, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.layoutRoot = (RelativeLayout) rowView.findViewById(R.id.classification_root);
            viewHolder.txtPosition = (TextView) rowView.findViewById(R.id.classification_row_txtPosition);
            viewHolder.txtUser = (TextView) rowView.findViewById(R.id.classification_row_txtUser);
            viewHolder.txtTeam = (TextView) rowView.findViewById(R.id.classification_row_txtTeam);
            viewHolder.txtMoney = (TextView) rowView.findViewById(R.id.classification_row_txtMoney);
            viewHolder.txtPoints = (TextView) rowView.findViewById(R.id.classification_row_txtPoints);

            rowView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        ClassificationItem classificationItem = this.classificationItems.get(position);
        // The position is the list index plus one, so index 0 shows "1". It doesn't come from the
        // item itself.
        viewHolder.txtPosition.setText(String.format(Locale.getDefault(), "%d", position + 1));
        viewHolder.txtTeam.setText(classificationItem.getTeam().getName());
        viewHolder.txtMoney.setText(classificationItem.getTeam().getMoneyString());
        viewHolder.txtUser.setText(classificationItem.getUser());
        viewHolder.txtPoints.setText(String.format(Locale.getDefault(), "%d", classificationItem.getPoints()));

        // Both visibility and background are set on every bind, in both branches, because a
        // recycled row may still hold the state of an earlier item.
        if (showTeamMoney) {
            viewHolder.txtMoney.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.txtMoney.setVisibility(View.GONE);
        }

        if (isMyTeam(classificationItem.getTeam())) {
            viewHolder.layoutRoot.setBackgroundColor(context.getResources().getColor(R.color.row_selected_background));
        }
        else {
            viewHolder.layoutRoot.setBackgroundColor(context.getResources().getColor(R.color.background));
        }

        return rowView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Recomputes the money flag from the current rows on every change notification.
        showTeamMoney();
    }

    private class ViewHolder {
        RelativeLayout layoutRoot;
        TextView txtPosition;
        TextView txtUser;
        TextView txtTeam;
        TextView txtMoney;
        TextView txtPoints;
    }
}
