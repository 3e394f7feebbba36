/*
 * Gson target for the offer history list; separate type, same JSON key as the current-offers
 * reply.
 */
package com.tallator.tbm.service.offer;

import com.google.gson.annotations.SerializedName;
import com.tallator.tbm.data.Offer;

import java.util.List;

public class GetOffersHistoricResponse {

	@SerializedName("oferta")
	private List<Offer> offersHistoric;

	public List<Offer> getOffersHistoric() {
		return offersHistoric;
	}
}
