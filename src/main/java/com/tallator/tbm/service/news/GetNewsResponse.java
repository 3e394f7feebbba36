/*
 * Gson target for the data part of a news reply, holding the list of news items.
 */
package com.tallator.tbm.service.news;

import com.google.gson.annotations.SerializedName;
import com.tallator.tbm.data.NewsItem;

import java.util.List;

public class GetNewsResponse {

	@SerializedName("noticias")
	private List<NewsItem> news;

	public List<NewsItem> getNews() {
		return news;
	}
}
