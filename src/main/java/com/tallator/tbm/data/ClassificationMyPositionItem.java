/*
 * Holds the current user's own entry in a classification as decoded from JSON: points, rank
 * position, team and user name, with a placeholder name when none is sent.
 */
package com.tallator.tbm.data;

import com.google.gson.annotations.SerializedName;

public class ClassificationMyPositionItem {
    @SerializedName("puntos")
    private int points;
    @SerializedName("ranking")
    private int position;
    @SerializedName("equipo")
    private Team team;
    @SerializedName("usuario")
    private String user;

    public int getPoints() {
        return points;
    }

    public int getPosition() {
        return position;
    }

    public Team getTeam() {
        return team;
    }

    /**
     * Writes "--" back into the field on a null or empty name, so later reads see the placeholder
     * rather than the original value.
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

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
