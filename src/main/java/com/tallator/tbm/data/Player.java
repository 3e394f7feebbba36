/*
 * Extends the shared player statistics in PlayerBase with the league-specific state of one squad
 * member: owning team, starter flag and board slot, release clause, sale price and dates, and an
 * offer, mostly filled from JSON keys through SerializedName. Money fields are ints turned into
 * display text by Util.showCurrencyValue. isOnMyTeam compares the owning team with the team held
 * in the SessionData singleton. The two static comparators order mixed lists by sale date and by
 * position, and Team.getStarterPlayers sorts its starters with comparatorPosition.
 */
package com.tallator.tbm.data;

import com.google.gson.annotations.SerializedName;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.util.Util;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

public class Player extends PlayerBase implements Serializable {

    /**
     * Team id that marks a player as unowned; isFreeAgent compares the owning team's id against
     * it.
     */
    private static final int FREE_AGENTS_TEAM_ID = 1;

    @SerializedName("posicion_pizarra")
    private int blackboardPosition;
    @SerializedName("clausula")
    private int clauseValue;
    @SerializedName("clausulable")
    private boolean isClausulable;
    @SerializedName("oferta")
    private Offer offer;
    @SerializedName("transferible_jugador_liga")
    private boolean isOnSale;
    @SerializedName("id_jugador_liga")
    private int playerId;
    @SerializedName("fecha_salida_mercado")
    private Date saleDate;
    /**
     * Unlike its neighbours, this field has no SerializedName, so it is filled only through
     * setSaleDateEnd or by a JSON key spelled like the field.
     */
    private Date saleDateEnd;
    @SerializedName("precio_venta_jugador_liga")
    private int saleValue;
    @SerializedName("equipo")
    private Team team;
    @SerializedName("titular_jugador_liga")
    private boolean isStarter;

    public Player() {
    }

    public int getBlackboardPosition() {
        return blackboardPosition;
    }

    public int getClauseValue() {
        return clauseValue;
    }

    public String getClauseValueString() {
        return Util.showCurrencyValue(clauseValue);
    }

    public Offer getOffer() {
        return offer;
    }

    public int getPlayerId() {
        return playerId;
    }

    /**
     * A missing sale date is reported as the current time, so comparatorSaleDate never meets null
     * and treats such a player as listed just now.
     */
    public Date getSaleDate() {
        return saleDate == null ? new Date() : saleDate;
    }

    public Date getSaleDateEnd() {
        return saleDateEnd;
    }

    public int getSaleValue() {
        return saleValue;
    }

    public String getSaleValueString() {
        return Util.showCurrencyValue(saleValue);
    }

    public Team getTeam() {
        return team;
    }

    public boolean isClausulable() {
        return isClausulable;
    }

    /**
     * Reads the id straight from team, so the team must be set before this is called.
     */
    public boolean isFreeAgent() {
        return team.getTeamId() == FREE_AGENTS_TEAM_ID;
    }

    /**
     * Returns false when the session has no league or the league has no team of its own; otherwise
     * the owning team's id must equal that team's id.
     */
    public boolean isOnMyTeam() {
        boolean onMyTeam = false;

        League league = SessionData.getInstance().getLeague();
        if (league != null) {
            Team myTeam = league.getMyTeam();
            if (myTeam != null && team.getTeamId() == myTeam.getTeamId()) {
                onMyTeam = true;
            }
        }

        return onMyTeam;
    }

    public boolean isOnSale() {
        return isOnSale;
    }

    public boolean isStarter() {
        return isStarter;
    }

    public void setBlackboardPosition(int blackboardPosition) {
        this.blackboardPosition = blackboardPosition;
    }

    public void setClauseValue(int clauseValue) {
        this.clauseValue = clauseValue;
    }

    public void setIsClausulable(boolean isClausulable) {
        this.isClausulable = isClausulable;
    }

    public void setOffer(Offer offer) {
        this.offer = offer;
    }

    public void setOnSale(boolean isOnSale) {
        this.isOnSale = isOnSale;
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public void setSaleDate(Date saleDate) {
        this.saleDate = saleDate;
    }

    public void setSaleDateEnd(Date saleDateEnd) {
        this.saleDateEnd = saleDateEnd;
    }

    public void setSaleValue(int saleValue) {
        this.saleValue = saleValue;
    }

    public void setStarter(boolean isStarter) {
        this.isStarter = isStarter;
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    /**
     * Sorts the latest sale date first: if the first date is earlier the result is 1, if it is
     * later -1. Equal dates, the same reference and non-Player arguments compare as 0.
     */
    public static Comparator<Object> comparatorSaleDate = new Comparator<Object>() {

        @Override
        public int compare(Object object1, Object object2) {
            int result = 0;

            // The same reference returns 0 before any cast or date lookup.
            if (object1 != object2) {
                if (object1 instanceof Player && object2 instanceof Player) {

                    Player player1 = (Player) object1;
                    Player player2 = (Player) object2;

                    Date saleDate1 = player1.getSaleDate();
                    Date saleDate2 = player2.getSaleDate();

                    // Example: a sale date one day earlier than the other gives 1, so in an
                    // ascending sort that player moves behind the more recent one.
                    if (saleDate1.before(saleDate2)) {
                        result = !saleDate1.after(saleDate2) ? 1 : 0;
                    } else {
                        result = saleDate1.after(saleDate2) ? -1 : 0;
                    }

                }
            }

            return result;

        }
    };

    /**
     * Puts guards ahead of every other position. Each player gets 0 when its position equals
     * POSITION_GUARDS ignoring case and 1 otherwise, and the smaller number sorts first. Players
     * in the same group, identical references and non-Player arguments compare as 0.
     */
    public static Comparator<Object> comparatorPosition = new Comparator<Object>() {

        @Override
        public int compare(Object object1, Object object2) {
            int result = 0;

            if (object1 != object2) {
                if (object1 instanceof Player && object2 instanceof Player) {

                    Player player1 = (Player) object1;
                    Player player2 = (Player) object2;

                    int order1 = POSITION_GUARDS.equalsIgnoreCase(player1.getPosition()) ? 0 : 1;
                    int order2 = POSITION_GUARDS.equalsIgnoreCase(player2.getPosition()) ? 0 : 1;

                    // Example: a guard against a forward gives 0 against 1 and a result of -1; a
                    // forward against a guard falls to the else branch and gives 1; two forwards
                    // give 0.
                    if (order1 <= order2) {
                        result = order1 < order2 ? -1 : 0;
                    } else {
                        result = 1;
                    }

                }
            }

            return result;
        }
    };

}
