/*
 * Gson target for a new-offer reply; this key holds one offer, not a list.
 */
package com.tallator.tbm.service.offer;

import com.google.gson.annotations.SerializedName;
import com.tallator.tbm.data.Offer;

public class MakeOfferResponse {

	@SerializedName("oferta")
	private Offer offer;

	public Offer getOffer() {
		return offer;
	}
}
