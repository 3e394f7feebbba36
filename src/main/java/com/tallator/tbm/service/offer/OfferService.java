/*
 * Lazily created singleton for the offers controller: accepting, cancelling, rejecting and making
 * offers over GET, plus listing the team's current offers and its filtered offer history. Each
 * call parses the reply into BaseResponse and reports failure through Util.showToastInBackground
 * with the server message or the generic UTIL_ERROR string, printing caught exceptions and
 * returning false, null or an empty list. acceptOffer is the one call that edits session state:
 * once the server confirms, it removes the player from SessionData and adds the offer value to the
 * team's money. getMyOffers also links each returned player to the current team and flags it on
 * sale.
 */
package com.tallator.tbm.service.offer;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.tallator.tbm.MyApplication;
import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.data.League;
import com.tallator.tbm.data.Offer;
import com.tallator.tbm.data.Team;
import com.tallator.tbm.service.BaseResponse;
import com.tallator.tbm.service.BaseService;
import com.tallator.tbm.util.ConnectionManager;
import com.tallator.tbm.util.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class OfferService extends BaseService {

	/**
	 * Single shared instance, assigned once by createInstance and returned by getInstance.
	 */
	private static OfferService INSTANCE = null;
	
	private OfferService() {
		
		controller = "ofertabebasket";
	}
	
	/**
	 * Synchronized with a second null check, so threads racing past the check in getInstance still
	 * create one instance.
	 */
	private static synchronized void createInstance() {
		
		if (INSTANCE == null) {
			
			INSTANCE = new OfferService();
		}
	}
	
	public static OfferService getInstance() {
		
		if (INSTANCE == null) {
			
			createInstance();
		}
		
		return INSTANCE;
	}
	
	/**
	 * Adds the amount to the current session team's money, so a league must be set; for example
	 * money 5000 and an increase of 1200 give 6200, and a negative amount lowers it.
	 */
	private void updateTeamMoney(int increaseValueForTeamMoney) {
		
		Team team = SessionData.getInstance().getLeague().getMyTeam();
		team.setMoney(team.getMoney() + increaseValueForTeamMoney);
	}
	
	/**
	 * Acepta la oferta pasada por parámetro
	 * @param offer
	 * @param activity
	 * @return boolean que indica si se pudo aceptar la oferta
	 */
	public boolean acceptOffer(Offer offer, Activity activity) {
		
		String url = createUrlForAction("aceptaroferta");
		
		List<String> parameters = new ArrayList<String>();
		// The offer id alone identifies the offer to the server.
		parameters.add(String.valueOf(offer.getOfferId()));
		
		try {
			
			String response = connectionManager.connectToServiceGet(url, parameters);

			Type listType = new TypeToken<BaseResponse>(){}.getType();
			BaseResponse baseResponse = ConnectionManager.gson.fromJson(response, listType);
			
			if (baseResponse != null) {
				
				// Local state changes only after the server confirms, so a failed request leaves
				// the squad and money as they were.
				if (baseResponse.getResult()) {
					
					// Player removal and the money update both happen before true is returned, so
					// callers see the session already updated.
					SessionData.getInstance().removePlayer(offer.getPlayer());
					updateTeamMoney(offer.getValue());
					return true;
				}
				else {
            	
					Util.showToastInBackground(activity, baseResponse.getMsg());
				}
			}
			else {
            	
				Util.showToastInBackground(activity, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
			}
		}
		catch (Exception e) {
			
			e.printStackTrace();
		}
		
		// Returned on every path except a confirmed result.
		return false;
	}
	
	/**
	 * Cancela la oferta con el id pasado por parámetro
	 * @param offerId
	 * @param activity
	 * @return boolean que indica si se pudo cancelar la oferta
	 */
	public boolean cancelOffer(int offerId, Activity activity) {
		
		String url = createUrlForAction("cancelaroferta");
		
		List<String> parameters = new ArrayList<String>();
		// Cancelling sends only the offer id, like rejectOffer.
		parameters.add(String.valueOf(offerId));
		
		try {
			
			String response = connectionManager.connectToServiceGet(url, parameters);

			Type listType = new TypeToken<BaseResponse>(){}.getType();
			BaseResponse baseResponse = ConnectionManager.gson.fromJson(response, listType);
			
			if (baseResponse != null) {
				
				if (baseResponse.getResult()) {
				
					return true;
				}
				else {
            	
					Util.showToastInBackground(activity, baseResponse.getMsg());
				}
			}
			else {
            	
				Util.showToastInBackground(activity, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
			}
		}
		catch (Exception e) {
			
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Obtiene la lista de ofertas del equipo
	 * @param activity
	 * @return Objeto con la lista con las ofertas del equipo
	 */
	public List<Offer> getMyOffers(Activity activity) {
		
		// Declared as List because the deserialized list replaces it on success.
		List<Offer> offers = new ArrayList<Offer>();
		
		String url = createUrlForAction("listaofertasequipo");
		
		try {
			
			League league = SessionData.getInstance().getLeague();
			
			// No league means no team id, so the empty list is returned with no toast.
			if (league != null) {
				
				List<String> parameters = new ArrayList<String>();
				parameters.add(String.valueOf(league.getMyTeam().getTeamId()));
				
				String response = connectionManager.connectToServiceGet(url, parameters);

				Type listType = new TypeToken<BaseResponse<GetMyOffersResponse>>(){}.getType();
				BaseResponse<GetMyOffersResponse> baseResponse = ConnectionManager.gson.fromJson(response, listType);
				
				if (baseResponse != null) {
					
					if (baseResponse.getResult()) {
						
						if (baseResponse.getData() != null) {
							
							// The server's list replaces the empty one before the loop touches its
							// players.
							offers = baseResponse.getData().getMyOffers();
							
							// Cada jugador ofertado se asigna al equipo propio y se marca en venta
							for (int i = 0; i < offers.size(); i++) {
								
								// The same session Team object is assigned to every player, so
								// later changes to that team show through all of them.
								Team myTeam = league.getMyTeam();
								offers.get(i).getPlayer().setTeam(myTeam);
								offers.get(i).getPlayer().setOnSale(true);
							}
						}
						else {
						
							Util.showToastInBackground(activity, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
						}
					}
					else {
	            	
						Util.showToastInBackground(activity, baseResponse.getMsg());
					}
				}
				else {
            	
					Util.showToastInBackground(activity, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
				}
            }
		}
		catch (Exception e) {
			
			e.printStackTrace();
		}
		
		// Holds the deserialized list after success, or the initial empty list otherwise.
		return offers;
	}
	
	/**
	 * Obtiene el historico de ofertas según el filtro indicado
	 * @param filter
	 * @param activity
	 * @return Objeto con la lista del histórico de ofertas
	 */
	public List<Offer> getOffersHistoric(int filter, Activity activity) {
		
		// Stays empty unless a successful reply with data arrives.
		ArrayList<Offer> offers = new ArrayList<Offer>();
		
		String url = createUrlForAction("listahistoricoofertas");
		
		try {
			
			League league = SessionData.getInstance().getLeague();
			
			if (league != null) {
				
				List<String> parameters = new ArrayList<String>();
				// The filter goes first and unchanged, then the team id.
				parameters.add(String.valueOf(filter));
				parameters.add(String.valueOf(league.getMyTeam().getTeamId()));
				
				String response = connectionManager.connectToServiceGet(url, parameters);

				// Keeps the generic argument so Gson builds GetOffersHistoricResponse inside
				// BaseResponse.
				Type listType = new TypeToken<BaseResponse<GetOffersHistoricResponse>>(){}.getType();
				BaseResponse<GetOffersHistoricResponse> baseResponse = ConnectionManager.gson.fromJson(response, listType);
				
				if (baseResponse != null) {
					
					if (baseResponse.getResult()) {
						
						if (baseResponse.getData() != null) {
							
							return baseResponse.getData().getOffersHistoric();
						}
						else {
						
							Util.showToastInBackground(activity, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
						}
					}
					else {
	            	
						Util.showToastInBackground(activity, baseResponse.getMsg());
					}
				}
				else {
            	
					Util.showToastInBackground(activity, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
				}
            }
		}
		catch (Exception e) {
			
			e.printStackTrace();
		}
		
		// Empty when no league is set, the reply fails or an exception is caught.
		return offers;		
	}
	
	/**
	 * Intenta enviar una oferta por un jugador con un determinado valor
	 * @param playerId
	 * @param value
	 * @param activity
	 * @return Objeto con la oferta creada en caso de exito en la petición, null en otro caso
	 */
	public Offer makeOffer(int playerId, int value, Activity activity) {
		
		String url = createUrlForAction("creaoferta");
		
		List<String> parameters = new ArrayList<String>();
		// Parameter order is player id, own team id, offer value; the team id is read before the
		// try, so a league must be set.
		parameters.add(String.valueOf(playerId));
		parameters.add(String.valueOf(SessionData.getInstance().getLeague().getMyTeam().getTeamId()));
		parameters.add(String.valueOf(value));
		
		try {
			
			String response = connectionManager.connectToServiceGet(url, parameters);

			Type listType = new TypeToken<BaseResponse<MakeOfferResponse>>(){}.getType();
			// Keeps the generic argument so Gson builds MakeOfferResponse inside BaseResponse.
			BaseResponse<MakeOfferResponse> baseResponse = ConnectionManager.gson.fromJson(response, listType);
			
			if (baseResponse != null) {
				
				if (baseResponse.getResult()) {
				
					if (baseResponse.getData() != null) {
						// Hands back the offer as the server created it, rather than one built
						// locally.
						return baseResponse.getData().getOffer();
					}
					else {
	
						Util.showToastInBackground(activity, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
					}
				}
				else {
            	
					Util.showToastInBackground(activity, baseResponse.getMsg());
				}
			}
			else {
            	
				Util.showToastInBackground(activity, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
			}
		}
		catch (Exception e) {
			
			e.printStackTrace();
		}
		
		// Null signals failure to the caller, so callers must check it before use.
		return null;
	}
	
	/**
	 * Rechaza la oferta con el id pasado por parámetro
	 * @param offerId
	 * @param activity
	 * @return boolean que indica si se pudo rechazar la oferta
	 */
	public boolean rejectOffer(int offerId, Activity activity) {
		
		String url = createUrlForAction("rechazaroferta");
		
		List<String> parameters = new ArrayList<String>();
		// Rejecting sends only the offer id and leaves session state alone, unlike acceptOffer.
		parameters.add(String.valueOf(offerId));
		
		try {
			
			String response = connectionManager.connectToServiceGet(url, parameters);

			Type listType = new TypeToken<BaseResponse>(){}.getType();
			BaseResponse baseResponse = ConnectionManager.gson.fromJson(response, listType);
			
			if (baseResponse != null) {
				
				if (baseResponse.getResult()) {
				
					return true;
				}
				else {
            	
					Util.showToastInBackground(activity, baseResponse.getMsg());
				}
			}
			else {
            	
				Util.showToastInBackground(activity, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
			}
		}
		catch (Exception e) {
			
			e.printStackTrace();
		}
		
		// Returned on every path except a confirmed result.
		return false;
	}
}
