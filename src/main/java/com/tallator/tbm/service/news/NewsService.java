/*
 * Lazily created singleton for the news controller with two calls: createNew posts a
 * Gson-serialized CreateNewRequest built from a NewsItem and the session league, and getNews
 * fetches league news by GET relative to a reference item. Both parse the reply into BaseResponse
 * and report failures through Util.showToastInBackground with the server message or the generic
 * UTIL_ERROR string, printing caught exceptions. On those failures createNew returns false and
 * getNews an empty list.
 */
package com.tallator.tbm.service.news;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.tallator.tbm.MyApplication;
import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.data.League;
import com.tallator.tbm.data.NewsItem;
import com.tallator.tbm.service.BaseResponse;
import com.tallator.tbm.service.BaseService;
import com.tallator.tbm.util.ConnectionManager;
import com.tallator.tbm.util.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewsService extends BaseService {

	/**
	 * Single shared instance, assigned once by createInstance.
	 */
	private static NewsService INSTANCE = null;
	
	private NewsService() {
		
		controller = "noticiabebasket";
	}
	
	/**
	 * Synchronized with a second null check, so concurrent first calls create one instance.
	 */
	private static synchronized void createInstance() {
		
		if (INSTANCE == null) {
			
			INSTANCE = new NewsService();
		}
	}
	
	public static NewsService getInstance() {
		
		if (INSTANCE == null) {
			
			createInstance();
		}
		
		return INSTANCE;
	}
	
	/**
	 * Envía una nueva notica en la liga seleccionada
	 * @param newsItem
	 * @param activity
	 * @return boolean que indica si se pudo crear la noticia
	 */
	public boolean createNew(NewsItem newsItem, Activity activity) {
		
		String url = createUrlForAction("creanoticia");
		
		// Read outside the try, so a league must be set in SessionData before calling.
		League league = SessionData.getInstance().getLeague();
		
		CreateNewRequest request = CreateNewRequest.createNewRequest(newsItem, league.getLeagueId(), league.getMyTeam().getTeamId());
		
		try {

			// Gson applies the request's annotated keys; the string is rewrapped as a JSONObject
			// for the POST call.
			String stringRequest = ConnectionManager.gson.toJson(request);
			
			JSONObject jsonRequest = new JSONObject(stringRequest);
			
			String response = connectionManager.connectToServicePost(url, jsonRequest);
			
			Type listType = new TypeToken<BaseResponse>(){}.getType();
			BaseResponse baseResponse = ConnectionManager.gson.fromJson(response, listType);
			
			// A null reply, such as one from an empty response string, gets the generic error.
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
	
	/**
	 * Obtiene noticias de la liga seleccionada
	 * @param newsItemReference
	 * @param activity
	 * @return Objeto con la lista de noticas correspondientes a la liga seleccionada
	 */
	public List<NewsItem> getNews(NewsItem newsItemReference, Activity activity) {
		
		// Stays empty unless a successful reply with data arrives.
		ArrayList<NewsItem> news = new ArrayList<NewsItem>();
		
		String url = createUrlForAction("obtenernoticiasdeligapendientes");
		
		try {
			
			League league = SessionData.getInstance().getLeague();
			
			if (league != null) {
				
				// A null reference is replaced by a fresh NewsItem so a news id parameter can
				// still be sent; its default id is used then.
				if (newsItemReference == null) {
					
					newsItemReference = new NewsItem();
				}
				
				List<String> parameters = new ArrayList<String>();
				// Parameters go league id first, then the reference news id.
				parameters.add(String.valueOf(league.getLeagueId()));
				parameters.add(String.valueOf(newsItemReference.getNewsId()));
				
				String response = connectionManager.connectToServiceGet(url, parameters);

				// Keeps the generic argument so Gson builds GetNewsResponse inside BaseResponse.
				Type listType = new TypeToken<BaseResponse<GetNewsResponse>>(){}.getType();
				BaseResponse<GetNewsResponse> baseResponse = ConnectionManager.gson.fromJson(response, listType);
				
				if (baseResponse != null) {
					
					if (baseResponse.getResult()) {
						
						if (baseResponse.getData() != null) {
							
							return baseResponse.getData().getNews();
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
		return news;
	}
}
