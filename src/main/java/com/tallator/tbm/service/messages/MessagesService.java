/*
 * Lazily created singleton for the messaging controller whose four calls share one pattern: build
 * the action URL, send team ids by GET or a Gson-serialized request by POST, then parse the reply
 * into BaseResponse. Team ids come from the league held in SessionData, so a league should be set
 * before any call. Failures are reported through Util.showToastInBackground with either the
 * server's message or the generic UTIL_ERROR string, while exceptions inside the request are
 * printed and swallowed. Callers then get an empty list or false rather than an exception.
 */
package com.tallator.tbm.service.messages;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.tallator.tbm.MyApplication;
import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.data.Conversation;
import com.tallator.tbm.data.League;
import com.tallator.tbm.data.Message;
import com.tallator.tbm.data.Team;
import com.tallator.tbm.service.BaseResponse;
import com.tallator.tbm.service.BaseService;
import com.tallator.tbm.util.ConnectionManager;
import com.tallator.tbm.util.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MessagesService extends BaseService {

	/**
	 * Single shared instance, assigned once by createInstance and handed out by getInstance.
	 */
	private static MessagesService INSTANCE = null;
	
	private MessagesService() {
		// Sets the inherited controller field in the constructor, so it is in place before any
		// createUrlForAction call on this instance.
		controller = "mensajebebasket";
	}
	
	/**
	 * Synchronized and re-checking null, so two threads that both pass the unsynchronized check in
	 * getInstance still create only one instance.
	 */
	private static synchronized void createInstance() {
		
		if (INSTANCE == null) {
			
			INSTANCE = new MessagesService();
		}
	}
	
	public static MessagesService getInstance() {
		
		// This first check skips taking the lock on every call after the instance exists.
		if (INSTANCE == null) {
			
			createInstance();
		}
		
		return INSTANCE;
	}
	
	/**
	 * Intenta obtener las conversaciones disponibles del equipo
	 * @param activity
	 * @return Objeto con la lista con las conversaciones disponibles
	 */
	public List<Conversation> getConversations(Activity activity) {
		
		// Returned unchanged, and so empty, when no league is set, the reply fails or an exception
		// is caught.
		ArrayList<Conversation> conversations = new ArrayList<Conversation>();
		
		String url = createUrlForAction("obtenerconversaciones");
		
		try {
			
			League league = SessionData.getInstance().getLeague();
			
			// Without a league there is no team id to send, so the request is skipped and the
			// empty list returned with no toast.
			if (league != null) {
				
				List<String> parameters = new ArrayList<String>();
				// The only GET parameter is the current team's id.
				parameters.add(String.valueOf(league.getMyTeam().getTeamId()));
				
				String response = connectionManager.connectToServiceGet(url, parameters);

				// The anonymous TypeToken subclass keeps the generic argument, so Gson can build
				// GetConversationsResponse inside BaseResponse.
				Type listType = new TypeToken<BaseResponse<GetConversationsResponse>>(){}.getType();
				BaseResponse<GetConversationsResponse> baseResponse = ConnectionManager.gson.fromJson(response, listType);
				
				// Gson's fromJson gives null for a null or empty response string, which falls to
				// the generic error toast.
				if (baseResponse != null) {
					
					if (baseResponse.getResult()) {
						
						if (baseResponse.getData() != null) {
							
							return baseResponse.getData().getConversations();
						}
						else {
							
							Util.showToastInBackground(activity, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
						}
					}
					else {
	            	
						// A false result carries a server-supplied message, shown as is.
						Util.showToastInBackground(activity, baseResponse.getMsg());
					}
				}
				else {
            	
					Util.showToastInBackground(activity, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
				}
            }
		}
		catch (Exception e) {
			
			// Network or parse failures end here and fall through to the empty list with no toast.
			e.printStackTrace();
		}
		
		return conversations;
	}
	
	/**
	 * Intenta obtener la lista de mensajes de una conversación con otro equipo
	 * @param otherTeam
	 * @param activity
	 * @return Objeto con la lista de mensajes disponibles en la conversación seleccionada
	 */
	public List<Message> getMessages(Team otherTeam, Activity activity) {
		
		// Stays empty unless the server returns a successful reply with data.
		ArrayList<Message> messages = new ArrayList<Message>();
		
		String url = createUrlForAction("obtenerconversacion");
		
		try {
			
			League league = SessionData.getInstance().getLeague();
			
			if (league != null) {
				
				List<String> parameters = new ArrayList<String>();
				// Order matters to the server: own team id first, then the other team's id.
				parameters.add(String.valueOf(league.getMyTeam().getTeamId()));
				parameters.add(String.valueOf(otherTeam.getTeamId()));
				
				String response = connectionManager.connectToServiceGet(url, parameters);

				Type listType = new TypeToken<BaseResponse<GetMessagesResponse>>(){}.getType();
				BaseResponse<GetMessagesResponse> baseResponse = ConnectionManager.gson.fromJson(response, listType);
				
				if (baseResponse != null) {
					
					if (baseResponse.getResult()) {
						
						if (baseResponse.getData() != null) {
							
							return baseResponse.getData().getMessages();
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
		
		return messages;
	}
	
	/**
	 * Se marca la conversación como leída
	 * @param otherTeam
	 * @param activity
	 * @return boolean que indica si se pudo marcar la conversación como leída
	 */
	public boolean readConversation(Team otherTeam, Activity activity) {
		
		// Uses the same two ids, in the same order, as getMessages.
		String url = createUrlForAction("leerconversacion");
		
		try {
			
			League league = SessionData.getInstance().getLeague();
			
			if (league != null) {
				
				List<String> parameters = new ArrayList<String>();
				parameters.add(String.valueOf(league.getMyTeam().getTeamId()));
				parameters.add(String.valueOf(otherTeam.getTeamId()));
				
				String response = connectionManager.connectToServiceGet(url, parameters);

				// Raw BaseResponse: only the result flag and message are read, so no data type is
				// needed.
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
		}
		catch (Exception e) {
			
			e.printStackTrace();
		}
		
		// Reached on every path except a confirmed result: no league, failed result, null reply or
		// a caught exception.
		return false;
	}
	
	/**
	 * Se envía un mensaje a otro equipo
	 * @param otherTeam
	 * @param textMessage
	 * @param activity
	 * @return boolean que indica si se pudo enviar el mensaje
	 */
	public boolean sendMessage(Team otherTeam, String textMessage, Activity activity) {
		
		String url = createUrlForAction("enviarmensaje");
		
		// Reads the league before the try, so it must be set in SessionData; the text is sent
		// unchanged.
		SendMessageRequest request = SendMessageRequest.createSendMessageRequest(SessionData.getInstance().getLeague().getMyTeam().getTeamId(), otherTeam.getTeamId(), textMessage);
		
		try {

			// Serializing with Gson first applies SendMessageRequest's annotated keys; the string
			// is then rewrapped as a JSONObject for the POST call.
			String stringRequest = ConnectionManager.gson.toJson(request);
			
			JSONObject jsonRequest = new JSONObject(stringRequest);
			
			String response = connectionManager.connectToServicePost(url, jsonRequest);
			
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
}
