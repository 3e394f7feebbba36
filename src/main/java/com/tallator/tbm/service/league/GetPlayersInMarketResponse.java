/*
 * Gson target for the market listing. It carries the team budget ("presupuesto"), the number of
 * pending offers and the players on sale.
 */
package com.tallator.tbm.service.league;

import com.google.gson.annotations.SerializedName;
import com.tallator.tbm.data.PlayerInMarket;

import java.util.List;

public class GetPlayersInMarketResponse {

    /**
     * An int, so a missing key leaves 0, as it does for pendingOffers.
     */
    @SerializedName("presupuesto")
    private int money;

    @SerializedName("num_ofertas_pendientes")
    private int pendingOffers;

    @SerializedName("jugadores")
    private List<PlayerInMarket> playersInMarket;

    public int getMoney() {
        return money;
    }

    public int getPendingOffers() {
        return pendingOffers;
    }

    public List<PlayerInMarket> getPlayersInMarket() {
        return playersInMarket;
    }
}
