/*
 * Gson target for the team's current offers list, read from the annotated key.
 */
package com.tallator.tbm.service.offer;

import com.google.gson.annotations.SerializedName;
import com.tallator.tbm.data.Offer;

import java.util.List;

public class GetMyOffersResponse {

	@SerializedName("oferta")
	private List<Offer> myOffers;

	public List<Offer> getMyOffers() {
		return myOffers;
	}
}
