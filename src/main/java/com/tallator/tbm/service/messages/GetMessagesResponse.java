/*
 * Gson target for the data part of a conversation reply, holding its messages list.
 */
package com.tallator.tbm.service.messages;

import com.google.gson.annotations.SerializedName;
import com.tallator.tbm.data.Message;

import java.util.List;

public class GetMessagesResponse {
	
	@SerializedName("mensajes")
	private List<Message> messages;

	public List<Message> getMessages() {
		return messages;
	}
}
