/*
 * Holds one row of a classification table decoded from JSON, with points, team and user name, and
 * supplies a comparator that orders rows by points, highest first.
 */
package com.tallator.tbm.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Comparator;

public class ClassificationItem implements Serializable {
    @SerializedName("puntos")
    private int points;
    @SerializedName("equipo")
    private Team team;
    @SerializedName("usuario")
    private String user;

    /**
     * Sorts descending by points: with 12 and 9 points, compare returns -1, so the 12-point row
     * comes first. Equal points, the same object, or any argument that is not a ClassificationItem
     * give 0, which leaves those rows in their existing relative order under a stable sort.
     */
    public static Comparator<Object> comparatorPoints = new Comparator<Object>() {
        @Override
        public int compare(Object lhs, Object rhs) {
            int result = 0;

            if (lhs != rhs &&
                    lhs instanceof ClassificationItem &&
                    rhs instanceof ClassificationItem) {
                ClassificationItem lhsClassificationItem = (ClassificationItem) lhs;
                ClassificationItem rhsClassificationItem = (ClassificationItem) rhs;

                int lhsPoints = lhsClassificationItem.getPoints();
                int rhsPoints = rhsClassificationItem.getPoints();

                if (lhsPoints > rhsPoints) {
                    result = -1;
                } else if (lhsPoints < rhsPoints) {
                    result = 1;
                }
            }
            return result;
        }
    };

    public int getPoints() {
        return points;
    }

    public Team getTeam() {
        return team;
    }

    /**
     * Replaces a null or empty name with "--" and stores it, so after the first call the field
     * itself holds the placeholder.
     */
    public String getUser() {
        if (user == null || user.isEmpty()) {
            user = "--";
        }
        return user;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
