/*
 * Holds the statistics, next-game data and last-day badges that every player record shares, bound
 * from JSON keys by SerializedName, with Player adding league and market state on top. Position
 * codes are plain strings that isGuard, isForwardOrCenter and the comparators in Player compare
 * ignoring case. The localized position labels are read once from the application context when the
 * class is initialised. The valuation text methods turn the LAST_DAY_DONT_PLAY marker into dashes
 * and fill resource strings, and two getters rewrite their own field when read.
 */
package com.tallator.tbm.data;

import com.google.gson.annotations.SerializedName;
import com.tallator.tbm.MyApplication;
import com.tallator.tbm.R;
import com.tallator.tbm.util.Util;

import java.io.Serializable;

public class PlayerBase implements Serializable
{

    /**
     * Last-day valuation that stands for a player who did not play; the three
     * getValuationLastDayString methods print it as dashes instead of the number.
     */
    private static final int LAST_DAY_DONT_PLAY = -50;
    public static final int    FIT_STATUS_EQUAL = 0;
    public static final int    FIT_STATUS_HIGH  = 1;
    public static final int    FIT_STATUS_LOW   = -1;

    /**
     * Position codes as they arrive in position; every comparison against them ignores case, so
     * "ext" also counts as a guard.
     */
    public static final String POSITION_GUARDS                        = "EXT";
    public static final String POSITION_FORWARDS_AND_CENTERS          = "INT";

    /**
     * Resolved from the application context during class initialisation, so
     * MyApplication.getAppContext() must already return a context when PlayerBase, Player or
     * anything touching their statics is first loaded.
     */
    public static final String POSITION_GUARDS_STRING                 = MyApplication.getAppContext().getString(
        R.string.TEAM_GUARDS);
    public static final String POSITION_FORWARDS_AND_CENTERS_STRING   = MyApplication.getAppContext().getString(
        R.string.TEAM_FORWARDS_OR_CENTERS);

    /**
     * The stat fields are floats so fractional values from the JSON are kept, while the int
     * setters below can only store whole numbers in them.
     */
    @SerializedName("asistencias")
    private float              assistances;
    /**
     * The badge, best-five and win flags have no SerializedName and keep their default false
     * unless a setter or a JSON key spelled like the field fills them.
     */
    private boolean            badgeHighestAssistsLastDay;
    private boolean            badgeHighestReboundsLastDay;
    private boolean            badgeHighestScorerLastDay;
    private boolean            badgeMVPlastDay;
    @SerializedName("equipo_acb")
    private String             club;
    @SerializedName("estado_forma")
    private int                fitStatus;
    @SerializedName("imagen_jugador_liga")
    private String             image;
    private boolean            isBest5lastDay;
    @SerializedName("nombre_jugador_liga")
    private String             name;
    @SerializedName("juega_casa")
    private boolean            nextGameAtHome;
    @SerializedName("prox_equipo_rival")
    private String             nextOpponent;
    @SerializedName("id_jugador")
    private int                playerBaseId;
    @SerializedName("puntos")
    private float              points;
    @SerializedName("posicion_jugador_liga")
    private String             position;
    @SerializedName("rebotes")
    private float              rebounds;
    @SerializedName("twitter")
    private String             twitter;
    @SerializedName("valoracion_media")
    private float              valuation;
    @SerializedName("valoracion_ultima_jornada")
    private int                valuationLastDay;
    @SerializedName("precio_jugador_liga")
    private int                value;
    private boolean            winLastDay;
    @SerializedName("entrenamientos")
    private int                workout;

    public PlayerBase()
    {
    }

    public float getAssistances()
    {
        return assistances;
    }

    public String getClub()
    {
        return club;
    }

    public int getFitStatus()
    {
        return fitStatus;
    }

    public String getImage()
    {
        return image;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Replaces a null opponent with an empty string and stores it, so callers never get null and
     * later reads skip the check.
     */
    public String getNextOpponent()
    {
        if (nextOpponent == null)
        {
            nextOpponent = "";
        }
        return nextOpponent;
    }

    /**
     * Reads the field directly rather than through getNextOpponent, so a null field stays null.
     * Example: "MAD" becomes "vs MAD", while null or empty gives "".
     */
    public String getNextOpponentFormatted()
    {
        return nextOpponent != null && !nextOpponent.isEmpty() ? String.format("vs %s", nextOpponent) : "";
    }

    public int getPlayerBaseId()
    {
        return playerBaseId;
    }

    public float getPoints()
    {
        return points;
    }

    public String getPosition()
    {
        return position;
    }

    /**
     * Example: "EXT" gives "E"; a null or empty position makes substring throw.
     */
    public String getPosition1stLetter()
    {
        return position.substring(0, 1);
    }

    public float getRebounds()
    {
        return rebounds;
    }

    public String getTwitter()
    {
        if (twitter != null)
            if (twitter.contains("@"))
            {
                twitter = twitter.substring(twitter.lastIndexOf("@") + 1);
            }
        return twitter;
    }

    public float getValuation()
    {
        return valuation;
    }

    public int getValuationLastDay()
    {
        return valuationLastDay;
    }

    /**
     * Example: 12 gives "12" and the LAST_DAY_DONT_PLAY marker gives "--"; the blackboard and row
     * variants below use a single dash instead.
     */
    public String getValuationLastDayString()
    {
        return valuationLastDay == LAST_DAY_DONT_PLAY ? "--" : "" + valuationLastDay;
    }

    public String getValuationLastDayStringInBlackboard()
    {
        return valuationLastDay == LAST_DAY_DONT_PLAY ? "-" : "" + valuationLastDay;
    }

    /**
     * Passes the formatted text as the argument of the PLAYER_PLAYER_LAST_VALUATION resource, so
     * the template decides the wording around it.
     */
    public String getValuationLastDayStringInRow()
    {
        String formattedValuation = valuationLastDay == LAST_DAY_DONT_PLAY ? "-" : "" + valuationLastDay;
        return MyApplication.getAppContext().getString(R.string.PLAYER_PLAYER_LAST_VALUATION, formattedValuation);
    }

    /**
     * Uses float-to-string conversion, so a whole valuation such as 15 is shown as "15.0".
     */
    public String getValuationString()
    {
        return "" + valuation;
    }

    /**
     * Passes the float itself to the resource template, so the template's format specifier decides
     * how many decimals appear.
     */
    public String getValuationStringInRow()
    {
        return MyApplication.getAppContext().getString(R.string.PLAYER_PLAYER_TOTAL_VALUATION, valuation);
    }

    public int getValue()
    {
        return value;
    }

    public String getValueString()
    {
        return Util.showCurrencyValue(value);
    }

    public int getWorkout()
    {
        return workout;
    }

    public boolean hasBadgeHighestAssistsLastDay()
    {
        return badgeHighestAssistsLastDay;
    }

    public boolean hasBadgeHighestReboundsLastDay()
    {
        return badgeHighestReboundsLastDay;
    }

    public boolean hasBadgeHighestScorerLastDay()
    {
        return badgeHighestScorerLastDay;
    }

    public boolean hasBadgeMVPlastDay()
    {
        return badgeMVPlastDay;
    }

    public boolean hasBest5lastDay()
    {
        return isBest5lastDay;
    }

    public boolean hasWinLastDay()
    {
        return winLastDay;
    }

    /**
     * A null or unknown position makes both isForwardOrCenter and isGuard return false.
     */
    public boolean isForwardOrCenter()
    {
        return POSITION_FORWARDS_AND_CENTERS.equalsIgnoreCase(position);
    }

    public boolean isGuard()
    {
        return POSITION_GUARDS.equalsIgnoreCase(position);
    }

    public boolean isNextGameAtHome()
    {
        return nextGameAtHome;
    }

    public void setAssistances(int assistances)
    {
        this.assistances = assistances;
    }

    public void setBadgeHighestAssistsLastDay(boolean badgeHighestAssistsLastDay)
    {
        this.badgeHighestAssistsLastDay = badgeHighestAssistsLastDay;
    }

    public void setBadgeHighestReboundsLastDay(boolean badgeHighestReboundsLastDay)
    {
        this.badgeHighestReboundsLastDay = badgeHighestReboundsLastDay;
    }

    public void setBadgeHighestScorerLastDay(boolean badgeHighestScorerLastDay)
    {
        this.badgeHighestScorerLastDay = badgeHighestScorerLastDay;
    }

    public void setBadgeMVPlastDay(boolean badgeMVPlastDay)
    {
        this.badgeMVPlastDay = badgeMVPlastDay;
    }

    public void setBest5lastDay(boolean isBest5lastDay)
    {
        this.isBest5lastDay = isBest5lastDay;
    }

    public void setClub(String club)
    {
        this.club = club;
    }

    public void setFitStatus(int fitStatus)
    {
        this.fitStatus = fitStatus;
    }

    public void setImage(String image)
    {
        this.image = image;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setNextGameAtHome(boolean nextGameAtHome)
    {
        this.nextGameAtHome = nextGameAtHome;
    }

    public void setNextOpponent(String nextOpponent)
    {
        this.nextOpponent = nextOpponent;
    }

    public void setPlayerBaseId(int playerBaseId)
    {
        this.playerBaseId = playerBaseId;
    }

    public void setPoints(int points)
    {
        this.points = points;
    }

    public void setPosition(String position)
    {
        this.position = position;
    }

    public void setRebounds(int rebounds)
    {
        this.rebounds = rebounds;
    }

    public void setTwitter(String twitter)
    {
        this.twitter = twitter;
    }

    public void setValuation(int valuation)
    {
        this.valuation = valuation;
    }

    public void setValuationLastDay(int valuationLastDay)
    {
        this.valuationLastDay = valuationLastDay;
    }

    public void setValue(int value)
    {
        this.value = value;
    }

    public void setWinLastDay(boolean winLastDay)
    {
        this.winLastDay = winLastDay;
    }

    public void setWorkout(int workout)
    {
        this.workout = workout;
    }

}
