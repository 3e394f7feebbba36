/*
 * Holds an offer on a player decoded from JSON, with its team, amount, dates and status, and turns
 * them into display text: a date-and-time string, a currency string through Util, and a localized
 * status label. The status checks compare the status word with the STATUS_ constants while
 * ignoring case.
 */
package com.tallator.tbm.data;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.tallator.tbm.MyApplication;
import com.tallator.tbm.R;
import com.tallator.tbm.util.Util;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Offer implements Serializable {
    private final static SimpleDateFormat DATE_AND_HOUR_FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());

    /**
     * Server status words; the first four are the same strings as Bet's, which lets
     * getStatusString match them with Bet's constants.
     */
    public static final String STATUS_PENDING = "Pendiente";
    public static final String STATUS_ACCEPTED = "Aceptada";
    public static final String STATUS_REJECTED = "Rechazada";
    public static final String STATUS_CANCELLED = "Cancelada";
    public static final String STATUS_EXPIRED = "Caducada";

    @SerializedName("id_oferta")
    private int offerId;

    @SerializedName("equipo")
    private Team team;
    @SerializedName("jugador")
    private Player player;
    @SerializedName("fecha_oferta")
    private Date date;
    @SerializedName("fecha_caducidad_oferta")
    private Date expirationDate;
    @SerializedName("estado_oferta")
    private String status;
    @SerializedName("valor_oferta")
    private int value;

    public Date getDate() {
        return date;
    }

    /**
     * Formats the field directly with no null fallback, so date must be set before calling.
     */
    public String getDateFormatted() {
        return DATE_AND_HOUR_FORMAT.format(date);
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public int getOfferId() {
        return offerId;
    }

    public Player getPlayer() {
        return player;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Switches on Bet's status constants, which hold the same words as the first four here, and
     * reuses the bet labels. STATUS_EXPIRED or any other word returns the empty string, and a null
     * status throws a NullPointerException.
     */
    public String getStatusString() {
        String s = "";
        Context appContext = MyApplication.getAppContext();
        switch (status) {
            case Bet.STATUS_PENDING:
                s = appContext.getString(R.string.BETS_STATUS_PENDING);
                break;
            case Bet.STATUS_CANCELLED:
                s = appContext.getString(R.string.BETS_STATUS_CANCELLED);
                break;
            case Bet.STATUS_ACCEPTED:
                s = appContext.getString(R.string.BETS_STATUS_ACCEPTED);
                break;
            case Bet.STATUS_REJECTED:
                s = appContext.getString(R.string.BETS_STATUS_REJECTED);
                break;
        }
        return s;
    }

    public Team getTeam() {
        return team;
    }

    public int getValue() {
        return value;
    }

    /**
     * All formatting of the amount is left to Util.showCurrencyValue.
     */
    public String getValueString() {
        return Util.showCurrencyValue(value);
    }

    /**
     * Like the other is... checks, this ignores case, so "aceptada" also counts, and it throws a
     * NullPointerException when status is null.
     */
    public boolean isAccepted() {
        return status.equalsIgnoreCase(Offer.STATUS_ACCEPTED);
    }

    public boolean isCancelled() {
        return status.equalsIgnoreCase(Offer.STATUS_CANCELLED);
    }

    public boolean isExpired() {
        return status.equalsIgnoreCase(Offer.STATUS_EXPIRED);
    }

    public boolean isPending() {
        return status.equalsIgnoreCase(Offer.STATUS_PENDING);
    }

    public boolean isRejected() {
        return status.equalsIgnoreCase(Offer.STATUS_REJECTED);
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setOfferId(int offerId) {
        this.offerId = offerId;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
