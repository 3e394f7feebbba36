/*
 * Pairs a player on the market with an offer read from the JSON key oferta, kept apart from the
 * player's own offer field.
 */
package com.tallator.tbm.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PlayerInMarket implements Serializable
{
    @SerializedName("oferta")
    private Offer  offer;
    @SerializedName("jugador")
    private Player player;

    public Offer getOffer()
    {
        return offer;
    }

    public Player getPlayer()
    {
        return player;
    }

    /**
     * False when there is no offer; otherwise the status must match Offer.STATUS_PENDING ignoring
     * case.
     */
    public boolean hasOfferPending()
    {
        return offer != null && Offer.STATUS_PENDING.equalsIgnoreCase(offer.getStatus());
    }

    public void setOffer(Offer offer)
    {
        this.offer = offer;
    }

    public void setPlayer(Player player)
    {
        this.player = player;
    }

}
