/*
 * Sends GET and POST requests to the backend and returns the response body as text, and holds the
 * Gson used to turn such text into objects. Each request carries the session token and ISO
 * language headers. It runs on a freshly built thread-safe connection manager with http on 80 and
 * https on 443, and its body is read line by line. Failures are printed and surface as a null
 * result. The static adapters make numbers, booleans and dates lenient: they accept string-encoded
 * values, turn an empty string into null and, for dates, fall back to a date-only pattern.
 */
package com.tallator.tbm.util;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.LongSerializationPolicy;
import com.google.gson.TypeAdapter;
import com.google.gson.JsonSyntaxException;
import com.tallator.tbm.SessionData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * Gestor de conexión con el servidor
 */
public class ConnectionManager {

	private static final String TAG = "SERVICE CONNECTION";
	private static final String UTF_8 = "UTF-8";
	
	/**
	 * Returns null if building the registry or the manager throws, so no exception reaches the
	 * caller here.
	 */
	private ClientConnectionManager createClientConnectionManager() {
	    ClientConnectionManager mgr = null;  
	    try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();  
			HttpParams params = new BasicHttpParams();  
		    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);  
		    HttpProtocolParams.setContentCharset(params, UTF_8);  
		    SchemeRegistry registry = new SchemeRegistry();  
		    registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));  
		    registry.register(new Scheme("https", sf, 443));    
		    mgr = new ThreadSafeClientConnManager(params, registry);
		} catch (Exception e) {
			e.printStackTrace();
		}  
	    return mgr;  
	} 

	
	/**
	 * Lines are joined without separators, so a body "a\nb" comes back as "ab"; the result is null
	 * when the entity cannot be read.
	 */
	private String getResponse(HttpResponse response){
		String responses = null;
		try(InputStream in = response.getEntity().getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, UTF_8))){
			StringBuilder str = new StringBuilder();
			String line = null;
			while((line = reader.readLine()) != null){
				str.append(line);
			}
			responses = str.toString();
		} catch (Exception e){
			e.printStackTrace();
		}
		return responses;
		
	}
	
	
	
	
	private HttpResponse manageHttpRequestGet(String urlRequest, List<String> param){
		HttpResponse response = null;
		HttpGet httpGet = null;
		try{
			// Each entry becomes one encoded path segment, e.g. ".../items" with ["a b", "7"]
			// gives ".../items/a+b/7", as URLEncoder turns a space into '+'; a null list leaves
			// the URL unchanged.
			if(param!=null){
				for (int i = 0; i<param.size(); i++){
					urlRequest = urlRequest + "/" + URLEncoder.encode(param.get(i),UTF_8);
				}
			} 
			
			httpGet = new HttpGet(new URI(urlRequest));
			httpGet.addHeader("clave3BM", SessionData.getInstance().getToken());
			httpGet.addHeader("idioma", LanguageManager.getIsoLanguage());

			// The manager is local to this call, so no connections are pooled between requests.
			ClientConnectionManager manager = createClientConnectionManager(); 
			HttpParams params = httpGet.getParams(); 
			
			response = new DefaultHttpClient(manager, params).execute(httpGet);
		} catch(Exception ex){
			ex.printStackTrace();
			response = null;
		} 
		
		return response;
	}
	
	
	
	private HttpResponse manageHttpRequestPost(String urlRequest, JSONObject params){
		HttpResponse response = null;
		HttpPost httpPost = null;
		try{
			
			httpPost = new HttpPost(new URI(urlRequest));
			
			httpPost.addHeader("clave3BM", SessionData.getInstance().getToken());
			httpPost.addHeader("idioma", LanguageManager.getIsoLanguage());
			// The JSON object's text is sent as a UTF-8 body typed application/json; a null params
			// argument throws here and also ends as a null response.
			StringEntity entity = new StringEntity(params.toString(), UTF_8);
			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
			httpPost.setEntity(entity);

			ClientConnectionManager manager = createClientConnectionManager(); 
			HttpParams paramsReq = httpPost.getParams(); 
			
			response = new DefaultHttpClient(manager, paramsReq).execute(httpPost);
		} catch(Exception ex){
			ex.printStackTrace();
			response = null;
		} 
		
		return response;
	}
	
	/** gets the data receiving GET method */
	public String connectToServiceGet(String urlRequest, List<String> param){
		HttpResponse response = manageHttpRequestGet(urlRequest, param);
		String responses = null;
		
		// Logging happens only when a response exists; the returned string can still be null if
		// reading the body failed.
		if(response != null){
			responses = getResponse(response);
			Log.d(TAG,"REQUEST URL: " + urlRequest);
			Log.d(TAG,"REQUEST PARAMS: " + param);
			Log.d(TAG,"RESPONSE: " + responses);

		}
		return responses;
	}
	
	/** gets the data sending POST method */
	public String connectToServicePost(String urlRequest, JSONObject param){
		HttpResponse response = manageHttpRequestPost(urlRequest, param);
		String responses = null;
		
		if(response != null){
			responses = getResponse(response);
			Log.d(TAG,"REQUEST URL: " + urlRequest);
			Log.d(TAG,"REQUEST PARAMS: " + param.toString());
			Log.d(TAG,"RESPONSE: " + responses);

		}
		return responses;
	}
	

	
	protected static TypeAdapter<Number> LongTypeAdapter = new TypeAdapter<Number>() {
		@Override
	    public void write(JsonWriter out, Number value) throws IOException {
			out.value(value);
	    }

		@Override
	    public Number read(JsonReader in) throws IOException {
	        // A JSON null is consumed and yields null; each adapter here does the same before
	        // reading the value as a string.
	        if (in.peek() == JsonToken.NULL) {
	            in.nextNull();
	            return null;
	        }
	        
            // Gson's nextString also accepts unquoted numbers, so both 42 and "42" give 42L, while
            // "" gives null and "4.2" raises JsonSyntaxException.
            String result = in.nextString();
    	    try {
    	    	return "".equals(result) ? null : Long.parseLong(result);
    	    } catch (NumberFormatException e) {
    	        throw new JsonSyntaxException(e);
    	    }
	    }
	};
	
	protected static TypeAdapter<Number> IntegerTypeAdapter = new TypeAdapter<Number>() {
		@Override
	    public void write(JsonWriter out, Number value) throws IOException {
			out.value(value);
	    }

		@Override
	    public Number read(JsonReader in) throws IOException {
	        if (in.peek() == JsonToken.NULL) {
	            in.nextNull();
	            return null;
	        }

            String result = in.nextString();
    	    try {
    	    	return "".equals(result) ? null : Integer.parseInt(result);
    	    } catch (NumberFormatException e) {
    	    	try {
    	    		// "12" parses directly, whereas "12.9" falls back to Double and the cast
    	    		// truncates toward zero to 12 ("-3.7" gives -3); text that is neither raises
    	    		// JsonSyntaxException.
    	    		return (int) Double.parseDouble(result);			// Accepts decimal values for integer fields
    	    	} catch (NumberFormatException e1) {
    	    		throw new JsonSyntaxException(e1);
    	    	}
    	    }
	    }
	};
	
	protected static TypeAdapter<Number> DoubleTypeAdapter = new TypeAdapter<Number>() {
		
		@Override
	    public void write(JsonWriter out, Number value) throws IOException {
			// Doubles are written as JSON strings, e.g. 3.5 becomes "3.5", which the read side
			// parses back; null is written as a JSON null.
			if (value!=null) {
	            out.value(Double.toString(value.doubleValue()));
			}
			else {
				out.value(value);
			}
	    }

		@Override
	    public Number read(JsonReader in) throws IOException {
	        if (in.peek() == JsonToken.NULL) {
	            in.nextNull();
	            return null;
	        }
	        
            String result = in.nextString();
    	    try {
    	    	return "".equals(result) ? null : Double.parseDouble(result);
    	    } catch (NumberFormatException e) {
    	        throw new JsonSyntaxException(e);
    	    }
	    }
	};
	
	protected static TypeAdapter<Boolean> BooleanTypeAdapter = new TypeAdapter<Boolean>() {
	    
	    @Override
	    public void write(JsonWriter out, Boolean value) throws IOException {
	    	out.value(value);
	    }
	    
	    @Override
	    public Boolean read(final JsonReader in) throws IOException {
	    	Boolean bool = null;
	        if (in.peek() == JsonToken.NULL) {
	            in.nextNull();
	            bool = null;
	        } else if (in.peek() == JsonToken.BOOLEAN) {
	            bool = in.nextBoolean();
	        } else { 
	            String value = in.nextString();
	            try {
	                // Real JSON booleans are read directly; "1", "true" and "OK" give true, "0",
	                // "false" and "KO" give false, and "" gives null. Any other string goes to
	                // Boolean.parseBoolean, which gives true only for "true" in any case, so
	                // "TRUE" is true and "yes" is false.
	                bool = "".equals(value) ? null : "1".equals(value) ? Boolean.TRUE : "0".equals(value) ? Boolean.FALSE : "true".equals(value) ? Boolean.TRUE : "false".equals(value) ? Boolean.FALSE : "OK".equals(value) ? Boolean.TRUE : "KO".equals(value) ? Boolean.FALSE : Boolean.parseBoolean(value);
	            } catch (NumberFormatException e) {
	                throw new JsonSyntaxException(e);
	            }
	        }
	        return bool;
	    }
	};
	
	@SuppressLint("SimpleDateFormat")
	protected static TypeAdapter<Date> DateTypeAdapter = new TypeAdapter<Date>() {
		// This single static adapter is shared by every thread using gson, and SimpleDateFormat
		// keeps mutable state, so both formats are used only through the synchronized helpers
		// below.
		private SimpleDateFormat completeDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		private SimpleDateFormat shortDateFormat = new SimpleDateFormat("yyyy-MM-dd");

		private synchronized String getCompleteDateFormat(Date date) {
			return this.completeDateFormat.format(date);
		}
		
		private synchronized Date getCompleteParsedDate(String date) throws ParseException {
			return this.completeDateFormat.parse(date);
		}
		
		private synchronized Date getShortParsedDate(String date) throws ParseException {
			return this.shortDateFormat.parse(date);
		}
		
		@Override
	    public void write(JsonWriter out, Date value) throws IOException {
			if (value == null) {
				out.nullValue();
			}
			else {
				// Writes always use the full pattern, so a date read in the short form is written
				// back with a 00:00:00 time.
				out.value(getCompleteDateFormat(value));
			}
	    }

		@Override
	    public Date read(JsonReader in) throws IOException {
	        final JsonToken peek = in.peek();
	        
	        if (peek == JsonToken.NULL) {
	            in.nextNull();
	            return null;
	        }
	        
            String result = in.nextString();
            Date date = null;
    	    try {
    	    	if (!"".equals(result)) {
    	    		try {
    	    			// The full date-and-time pattern is tried first; a date-only string fails
    	    			// it and is parsed with the short pattern, and if both fail the error
    	    			// becomes JsonSyntaxException.
    	    			date = getCompleteParsedDate(result);
    	    		}
    	    		catch(Exception e) {
    	    			// Formato de solo fecha, sin hora
    	    			date = getShortParsedDate(result);
    	    		}
    	    	}
    	    } catch (Exception e) {
    	        throw new JsonSyntaxException(e);
    	    }
    	    return date;
	    }
	};
	
	/**
	 * Each adapter is registered for both the primitive and the boxed type, so fields of either
	 * kind go through the lenient parsing; serializeNulls makes output include null fields instead
	 * of dropping them.
	 */
	public static final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, DateTypeAdapter).registerTypeAdapter(int.class, IntegerTypeAdapter).registerTypeAdapter(Integer.class, IntegerTypeAdapter).registerTypeAdapter(long.class, LongTypeAdapter).registerTypeAdapter(Long.class, LongTypeAdapter).registerTypeAdapter(double.class, DoubleTypeAdapter).registerTypeAdapter(Double.class, DoubleTypeAdapter).registerTypeAdapter(boolean.class, BooleanTypeAdapter).registerTypeAdapter(Boolean.class, BooleanTypeAdapter).setLongSerializationPolicy(LongSerializationPolicy.STRING).serializeNulls().create();
}
