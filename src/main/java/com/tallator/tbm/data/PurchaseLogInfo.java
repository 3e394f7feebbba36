/*
 * Plain holder that groups an in-app Purchase with the user, team and player ids it is logged
 * against. It has no SerializedName keys and, unlike the data classes beside it, does not
 * implement Serializable.
 */
package com.tallator.tbm.data;

import com.tallator.tbm.util.inapp_purchase.Purchase;

public class PurchaseLogInfo
{
    private Purchase purchase;
    private int      userId;
    private int      teamId;
    private int      playerId;

    public int getPlayerId()
    {
        return playerId;
    }

    public Purchase getPurchase()
    {
        return purchase;
    }

    public int getTeamId()
    {
        return teamId;
    }

    public int getUserId()
    {
        return userId;
    }

    public void setPlayerId(int playerId)
    {
        this.playerId = playerId;
    }

    public void setPurchase(Purchase purchase)
    {
        this.purchase = purchase;
    }

    public void setTeamId(int teamId)
    {
        this.teamId = teamId;
    }

    public void setUserId(int userId)
    {
        this.userId = userId;
    }

}
