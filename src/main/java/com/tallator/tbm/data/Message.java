/*
 * Holds one chat message decoded from JSON and decides whether the user sent it by comparing its
 * team with the user's team in the current session league.
 */
package com.tallator.tbm.data;

import com.google.gson.annotations.SerializedName;
import com.tallator.tbm.SessionData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Message {
    private final static SimpleDateFormat DATE_AND_HOUR_FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());

    @SerializedName("fecha")
    private Date date;
    @SerializedName("equipo")
    private Team team;
    @SerializedName("texto")
    private String text;

    /**
     * A null date becomes the current time and is stored, so repeated calls agree.
     */
    public Date getDate() {
        if (date == null) {
            date = new Date();
        }
        return date;
    }

    /**
     * Goes through getDate, so a missing date is shown as the same fallback that getDate gives.
     */
    public String getDateFormatted() {
        return DATE_AND_HOUR_FORMAT.format(getDate());
    }

    public Team getTeam() {
        return team;
    }

    public String getText() {
        return text;
    }

    /**
     * Needs a session league with its own team set and a non-null team on this message; otherwise
     * a NullPointerException is thrown. Equal team ids mean the message is the user's own.
     */
    public boolean isSent() {
        int myTeamId = SessionData.getInstance().getLeague().getMyTeam().getTeamId();
        return team.getTeamId() == myTeamId;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    public void setText(String text) {
        this.text = text;
    }
}
