/*
 * Gson target for a conversations reply's data; the list stays null when the JSON lacks that key.
 */
package com.tallator.tbm.service.messages;

import com.google.gson.annotations.SerializedName;
import com.tallator.tbm.data.Conversation;

import java.util.List;

public class GetConversationsResponse {

	/**
	 * The annotated name is the JSON key Gson reads this list from.
	 */
	@SerializedName("conversaciones")
	private List<Conversation> conversations;

	public List<Conversation> getConversations() {
		return conversations;
	}
}
