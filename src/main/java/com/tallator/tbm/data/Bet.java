/*
 * Holds one bet or challenge as decoded from JSON, with each field bound by its @SerializedName
 * key to the server's field name, and turns its codes into display text. The integer type picks
 * one of four kinds, which the is...Type helpers group into bets (team or player) and challenges
 * (team or player). The status string is matched against the STATUS_ constants and resolved to a
 * localized label through the application context. Apart from getStatusString, hasBetTexts and the
 * type checks, every method reads or writes one field with no checks.
 */
package com.tallator.tbm.data;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.tallator.tbm.MyApplication;
import com.tallator.tbm.R;

import java.util.Date;

/**
 * Plain mutable holder: Gson writes the private fields directly by reflection, so a JSON key that
 * is missing leaves the Java default (null or 0) in place.
 */
public class Bet {
    @SerializedName("nombre_tipo_apuesta")
    private String name;
    @SerializedName("fecha_apuesta")
    private Date date;
    /**
     * Compared with the TYPE_ constants below; a value outside 1 to 4, including the 0 left when
     * the key is absent, makes both isBetType and isChallengeType false.
     */
    @SerializedName("tipo_apuesta")
    private int type;
    @SerializedName("subTipo_apuesta")
    private int subType;
    @SerializedName("id_equipo_ganador")
    private int winningTeamId;
    @SerializedName("cantidadApostada_apuesta")
    private int value;
    @SerializedName("ganancias_apuesta")
    private int earning;
    @SerializedName("valor_opcion")
    private String optionTextSelected;
    @SerializedName("cuota_tipo_apuesta")
    private int earningFactor;
    /**
     * The amounts lowBet, mediumBet and highBet each pair with the text field of the same level
     * further down; hasBetTexts checks only the texts, not these amounts.
     */
    @SerializedName("apuesta_baja")
    private int lowBet;
    @SerializedName("apuesta_media")
    private int mediumBet;
    @SerializedName("apuesta_alta")
    private int highBet;
    @SerializedName("texto_apuesta_baja")
    private String lowBetText;
    @SerializedName("texto_apuesta_media")
    private String mediumBetText;
    @SerializedName("texto_apuesta_alta")
    private String highBetText;
    @SerializedName("id_apuesta")
    private int betId;
    /**
     * Kept as the raw server word, so it must equal one of the STATUS_ strings exactly, case
     * included, for getStatusString to find a label.
     */
    @SerializedName("estado_apuesta")
    private String status;
    @SerializedName("equipo")
    private Team team;
    @SerializedName("jugador")
    private Player player;
    @SerializedName("equipo_retado")
    private Team challengedTeam;
    @SerializedName("jugador_retado")
    private Player challengedPlayer;

    /**
     * Status words as the server sends them; Offer.getStatusString switches on the first four of
     * these, which hold the same words as Offer's own constants.
     */
    public static final String STATUS_PENDING = "Pendiente";
    public static final String STATUS_ACCEPTED = "Aceptada";
    public static final String STATUS_REJECTED = "Rechazada";
    public static final String STATUS_CANCELLED = "Cancelada";
    public static final String STATUS_LOST = "Perdida";
    public static final String STATUS_WON = "Ganada";

    /**
     * Values of the type field; the is...Type helpers count 1 and 2 as bets and 3 and 4 as
     * challenges.
     */
    public static final int TYPE_BET_TEAM = 1;
    public static final int TYPE_BET_PLAYER = 2;
    public static final int TYPE_CHALLENGE_TEAM = 3;
    public static final int TYPE_CHALLENGE_PLAYER = 4;

    public int getBetId() {
        return betId;
    }

    public Player getChallengedPlayer() {
        return challengedPlayer;
    }

    public Team getChallengedTeam() {
        return challengedTeam;
    }

    public Date getDate() {
        return date;
    }

    public int getEarning() {
        return earning;
    }

    public int getEarningFactor() {
        return earningFactor;
    }

    public int getHighBet() {
        return highBet;
    }

    public String getHighBetText() {
        return highBetText;
    }

    public int getLowBet() {
        return lowBet;
    }

    public String getLowBetText() {
        return lowBetText;
    }

    public int getMediumBet() {
        return mediumBet;
    }

    public String getMediumBetText() {
        return mediumBetText;
    }

    public String getName() {
        return name;
    }

    public String getOptionTextSelected() {
        return optionTextSelected;
    }

    public Player getPlayer() {
        return player;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Maps the stored status to a localized label, e.g. STATUS_WON gives R.string.BETS_STATUS_WON.
     * Any other non-null value falls through the switch and returns the empty string, and a null
     * status makes the String switch throw a NullPointerException, so status must be set first.
     */
    public String getStatusString() {
        String s = "";
        // Resources come from the application-wide context, since the object holds no context of
        // its own.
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
            case Bet.STATUS_WON:
                s = appContext.getString(R.string.BETS_STATUS_WON);
                break;
            case Bet.STATUS_LOST:
                s = appContext.getString(R.string.BETS_STATUS_LOST);
                break;
        }
        return s;
    }

    public int getSubType() {
        return subType;
    }

    public Team getTeam() {
        return team;
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public int getWinningTeamId() {
        return winningTeamId;
    }

    /**
     * True only when all three level texts are non-null; an empty string still counts as present.
     */
    public boolean hasBetTexts() {
        return this.getLowBetText() != null && this.getMediumBetText() != null && this.getHighBetText() != null;
    }

    public boolean isBetPlayerType() {
        return type == TYPE_BET_PLAYER;
    }

    public boolean isBetTeamType() {
        return type == TYPE_BET_TEAM;
    }

    /**
     * True for type 1 or 2; together with isChallengeType it splits the four known types into two
     * groups, and neither is true for any other value.
     */
    public boolean isBetType() {
        return isBetTeamType() || isBetPlayerType();
    }

    public boolean isChallengePlayerType() {
        return type == TYPE_CHALLENGE_PLAYER;
    }

    public boolean isChallengeTeamType() {
        return type == TYPE_CHALLENGE_TEAM;
    }

    public boolean isChallengeType() {
        return isChallengeTeamType() || isChallengePlayerType();
    }

    public void setBetId(int betId) {
        this.betId = betId;
    }

    public void setChallengedPlayer(Player challengedPlayer) {
        this.challengedPlayer = challengedPlayer;
    }

    public void setChallengedTeam(Team challengedTeam) {
        this.challengedTeam = challengedTeam;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setEarning(int earning) {
        this.earning = earning;
    }

    public void setEarningFactor(int earningFactor) {
        this.earningFactor = earningFactor;
    }

    public void setHighBet(int highBet) {
        this.highBet = highBet;
    }

    public void setHighBetText(String highBetText) {
        this.highBetText = highBetText;
    }

    public void setLowBet(int lowBet) {
        this.lowBet = lowBet;
    }

    public void setLowBetText(String lowBetText) {
        this.lowBetText = lowBetText;
    }

    public void setMediumBet(int mediumBet) {
        this.mediumBet = mediumBet;
    }

    public void setMediumBetText(String mediumBetText) {
        this.mediumBetText = mediumBetText;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOptionTextSelected(String optionTextSelected) {
        this.optionTextSelected = optionTextSelected;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setWinningTeamId(int winningTeamId) {
        this.winningTeamId = winningTeamId;
    }
}
