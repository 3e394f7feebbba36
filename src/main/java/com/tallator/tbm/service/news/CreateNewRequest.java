/*
 * Request body for creating a news item: copies title, message and type from a NewsItem and adds
 * league and team ids, serialized by Gson under the annotated keys.
 */
package com.tallator.tbm.service.news;

import com.google.gson.annotations.SerializedName;
import com.tallator.tbm.data.NewsItem;

public class CreateNewRequest {

	private CreateNewRequest() {}
	
	@SerializedName("titulo")
	private String title;
	
	@SerializedName("mensaje")
	private String message;
	
	@SerializedName("tipo")
	private int type;
	
	@SerializedName("id_liga")
	private int leagueId;
	
	@SerializedName("id_equipo")
	private int teamId;
	
	/**
	 * Values are copied here, so later changes to the NewsItem do not alter a built request.
	 */
	public static CreateNewRequest createNewRequest(NewsItem newsItem, int leagueId, int teamId) {
		
		CreateNewRequest createNewRequest = new CreateNewRequest();
		
		createNewRequest.title = newsItem.getTitle();
		createNewRequest.message = newsItem.getMessage();
		createNewRequest.type = newsItem.getType();
		createNewRequest.leagueId = leagueId;
		createNewRequest.teamId = teamId;
		
		return createNewRequest;
	}
}
