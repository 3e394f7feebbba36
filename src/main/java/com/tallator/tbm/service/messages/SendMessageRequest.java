/*
 * Request body for sending a message, holding sender team id, receiver team id and text,
 * serialized by Gson under the annotated keys.
 */
package com.tallator.tbm.service.messages;

import com.google.gson.annotations.SerializedName;

public class SendMessageRequest {

	/**
	 * Private, so instances come only from the factory below.
	 */
	private SendMessageRequest() {}
	
	@SerializedName("id_equipo_envia")
	private int myTeamId;
	
	@SerializedName("id_equipo_recibe")
	private int opponentTeamId;
	
	@SerializedName("texto")
	private String text;
	
	public static SendMessageRequest createSendMessageRequest(int myTeamId, int opponentTeamId, String text) {
		
		SendMessageRequest sendMessageRequest = new SendMessageRequest();
		
		sendMessageRequest.text = text;
		sendMessageRequest.myTeamId = myTeamId;
		sendMessageRequest.opponentTeamId = opponentTeamId;
		
		return sendMessageRequest;
	}
}
