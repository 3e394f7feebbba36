/*
 * Builds the Intent that opens PlayerDetailsActivity from three entry points (an offer, a player
 * or a market entry). Each one funnels into createIntent, which packs the player, the offer and
 * two flags as extras under fixed keys that the activity must read back under the same names.
 */
package com.tallator.tbm.player;

import android.content.Intent;

import com.tallator.tbm.MyApplication;
import com.tallator.tbm.data.Offer;
import com.tallator.tbm.data.Player;
import com.tallator.tbm.data.PlayerInMarket;

public class PlayerDetailsIntents {

    public static Intent createIntentFromOffer(Offer offer) {
        return createIntent(offer.getPlayer(), true, false, offer);
    }

    public static Intent createIntentFromPlayer(Player player) {
        Offer offer = player.getOffer();
        // The already-done flag is true only when the player has an offer whose status equals
        // STATUS_PENDING, ignoring case. A null offer gives false.
        return createIntent(player, false, ((offer != null) && (Offer.STATUS_PENDING.equalsIgnoreCase(offer.getStatus())))? true : false, player.getOffer());
    }

    private static Intent createIntent(Player player, boolean comesFromOffers, boolean offerAlreadyDone, Offer offer) {
        Intent intent = new Intent(MyApplication.getAppContext(), PlayerDetailsActivity.class);
        intent.putExtra("EXTRA_PLAYER", player);
        intent.putExtra("EXTRA_COMES_FROM_OFFERS", comesFromOffers);
        intent.putExtra("EXTRA_OFFER_ALREADY_DONE", offerAlreadyDone);
        intent.putExtra("EXTRA_OFFER", offer);

        return intent;
    }

    public static Intent createIntentFromMarket(PlayerInMarket player) {
        // Market entries always set the already-done flag, whatever the status of their offer.
        return createIntent(player.getPlayer(), false, true, player.getOffer());
    }
}
