/*
 * Describes one fantasy team, with budget, win streak, badge flags and purchase flags bound from
 * JSON keys, and points and tactic kept in fields without such keys. Its static helpers work on a
 * roster list of Player objects: they split it by position code, pick out the starters and find
 * the starter in a given board slot, without changing the list. getStarterPlayers relies on
 * Player.comparatorPosition. Player.isFreeAgent and isOnMyTeam in turn compare team ids from this
 * class.
 */
package com.tallator.tbm.data;

import com.google.gson.annotations.SerializedName;
import com.tallator.tbm.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Team implements Serializable
{

    /**
     * Tactic codes held in tactic; a new team starts with TACTIC_3_2 unless JSON or setTactic
     * changes it.
     */
    public static final int TACTIC_3_2 = 1;
    public static final int TACTIC_4_1 = 2;
    @SerializedName("logro_100_ptos")
    private boolean         badge100pts;
    @SerializedName("logro_3_victorias")
    private boolean         badge3consecutiveWins;
    @SerializedName("logro_50_ptos")
    private boolean         badge50pts;
    @SerializedName("logro_5_victorias_seguidas")
    private boolean         badge5consecutiveWins;
    @SerializedName("logro_75_ptos")
    private boolean         badge75pts;
    @SerializedName("logro_todos_jugadores_ganan")
    private boolean         badgeAllPlayerWins;
    @SerializedName("racha_victorias")
    private int             consecutiveWins;
    /**
     * lastDayPts, totalPts and tactic have no SerializedName, so they stay at their defaults
     * unless a setter or a JSON key spelled like the field fills them.
     */
    private int             lastDayPts;
    @SerializedName("presupuesto")
    private int             money;
    @SerializedName("id_equipo")
    private int             teamId;
    private int             totalPts;
    @SerializedName("nombre_equipo")
    private String          name;
    @SerializedName("mp_apuestas_realizado")
    private boolean         purchaseActivateBetsDone;
    @SerializedName("mp_caja_realizado")
    private boolean         purchaseAddMoneyDone;
    private int             tactic = TACTIC_3_2;

    public Team()
    {

    }

    /**
     * Sets both id and name; the other fields keep their defaults, with tactic at TACTIC_3_2.
     */
    public Team(int teamId, String name)
    {
        this.teamId = teamId;
        this.name = name;
    }

    /**
     * Leaves teamId at 0 until setTeamId is called.
     */
    public Team(String name)
    {
        this.name = name;
    }

    /**
     * Collects, in list order, the players whose position equals POSITION_FORWARDS_AND_CENTERS
     * ignoring case; players with null or other codes are left out.
     */
    public static List<Player> getForwardsAndCenters(List<Player> players)
    {
        List<Player> forwardsAndCenters = new ArrayList<Player>();
        for (int i = 0; i < players.size(); i++)
        {
            if (PlayerBase.POSITION_FORWARDS_AND_CENTERS.equalsIgnoreCase(players.get(i).getPosition()))
            {
                forwardsAndCenters.add(players.get(i));
            }
        }

        return forwardsAndCenters;
    }

    /**
     * Same filter as getForwardsAndCenters but with POSITION_GUARDS, so a player with an unknown
     * code appears in neither list.
     */
    public static List<Player> getGuards(List<Player> players)
    {
        List<Player> guards = new ArrayList<Player>();
        for (int i = 0; i < players.size(); i++)
        {
            if (PlayerBase.POSITION_GUARDS.equalsIgnoreCase(players.get(i).getPosition()))
            {
                guards.add(players.get(i));
            }
        }

        return guards;
    }

    /**
     * Returns the first starter in list order whose board position is 1, or null when none
     * matches; a non-starter in slot 1 is skipped. The four methods below repeat this for slots 2
     * to 5.
     */
    public static Player getStarterInPosition1(List<Player> players)
    {
        Player player = null;
        for (int i = 0; i < players.size(); i++)
        {
            player = players.get(i);
            if (player.isStarter() && player.getBlackboardPosition() == 1)
            {
                return player;
            }
        }

        return null;
    }

    public static Player getStarterInPosition2(List<Player> players)
    {
        Player player = null;
        for (int i = 0; i < players.size(); i++)
        {
            player = players.get(i);
            if (player.isStarter() && player.getBlackboardPosition() == 2)
            {
                return player;
            }
        }

        return null;
    }

    public static Player getStarterInPosition3(List<Player> players)
    {
        Player player = null;
        for (int i = 0; i < players.size(); i++)
        {
            player = players.get(i);
            if (player.isStarter() && player.getBlackboardPosition() == 3)
            {
                return player;
            }
        }

        return null;
    }

    public static Player getStarterInPosition4(List<Player> players)
    {
        Player player = null;
        for (int i = 0; i < players.size(); i++)
        {
            player = players.get(i);
            if (player.isStarter() && player.getBlackboardPosition() == 4)
            {
                return player;
            }
        }

        return null;
    }

    public static Player getStarterInPosition5(List<Player> players)
    {
        Player player = null;
        for (int i = 0; i < players.size(); i++)
        {
            player = players.get(i);
            if (player.isStarter() && player.getBlackboardPosition() == 5)
            {
                return player;
            }
        }

        return null;
    }

    /**
     * Keeps every starter and then sorts guards first; Collections.sort is stable, so each group
     * keeps its list order. Example: starters [forward A, guard B, forward C] come back as [B, A,
     * C].
     */
    public static List<Player> getStarterPlayers(List<Player> players)
    {
        List<Player> starters = new ArrayList<Player>();
        for (int i = 0; i < players.size(); i++)
        {
            if (players.get(i).isStarter())
            {
                starters.add(players.get(i));
            }
        }

        Collections.sort(starters, Player.comparatorPosition);
        return starters;
    }

    public int getConsecutiveWins()
    {
        return consecutiveWins;
    }

    public int getLastDayPts()
    {
        return this.lastDayPts;
    }

    public int getMoney()
    {
        return money;
    }

    /**
     * Formats the budget with the same Util.showCurrencyValue used for player prices and clauses.
     */
    public String getMoneyString()
    {
        return Util.showCurrencyValue(money);
    }

    public String getName()
    {
        return this.name;
    }

    public int getTactic()
    {
        return tactic;
    }

    public int getTeamId()
    {
        return this.teamId;
    }

    public int getTotalPts()
    {
        return this.totalPts;
    }

    public boolean isBadge100pts()
    {
        return badge100pts;
    }

    public boolean isBadge3consecutiveWins()
    {
        return badge3consecutiveWins;
    }

    public boolean isBadge50pts()
    {
        return badge50pts;
    }

    public boolean isBadge5consecutiveWins()
    {
        return badge5consecutiveWins;
    }

    public boolean isBadge75pts()
    {
        return badge75pts;
    }

    public boolean isBadgeAllPlayerWins()
    {
        return badgeAllPlayerWins;
    }

    public boolean isPurchaseActivateBetsDone()
    {
        return purchaseActivateBetsDone;
    }

    public boolean isPurchaseAddMoneyDone()
    {
        return purchaseAddMoneyDone;
    }

    public void setBadge100pts(boolean badge100pts)
    {
        this.badge100pts = badge100pts;
    }

    public void setBadge3consecutiveWins(boolean badge3consecutiveWins)
    {
        this.badge3consecutiveWins = badge3consecutiveWins;
    }

    public void setBadge50pts(boolean badge50pts)
    {
        this.badge50pts = badge50pts;
    }

    public void setBadge5consecutiveWins(boolean badge5consecutiveWins)
    {
        this.badge5consecutiveWins = badge5consecutiveWins;
    }

    public void setBadge75pts(boolean badge75pts)
    {
        this.badge75pts = badge75pts;
    }

    public void setBadgeAllPlayerWins(boolean badgeAllPlayerWins)
    {
        this.badgeAllPlayerWins = badgeAllPlayerWins;
    }

    public void setConsecutiveWins(int consecutiveWins)
    {
        this.consecutiveWins = consecutiveWins;
    }

    public void setLastDayPts(int lastDayPts)
    {
        this.lastDayPts = lastDayPts;
    }

    public void setMoney(int money)
    {
        this.money = money;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setPurchaseActivateBetsDone(boolean purchaseActivateBetsDone)
    {
        this.purchaseActivateBetsDone = purchaseActivateBetsDone;
    }

    public void setPurchaseAddMoneyDone(boolean purchaseAddMoneyDone)
    {
        this.purchaseAddMoneyDone = purchaseAddMoneyDone;
    }

    /**
     * Stores any int as given; nothing here compares it against TACTIC_3_2 or TACTIC_4_1.
     */
    public void setTactic(int tactic)
    {
        this.tactic = tactic;
    }

    public void setTeamId(int teamId)
    {
        this.teamId = teamId;
    }

    public void setTotalPts(int totalPts)
    {
        this.totalPts = totalPts;
    }

}
