/*
 * Registers in-app purchases with the server's "creamicropago" action. Both methods build a
 * CreatePurchaseRequest and serialize it with Gson into a JSONObject. They POST it and parse the
 * reply as a BaseResponse, returning true only when its result is true. createPurchase takes the
 * player id from the caller and shows a toast with the server message or a generic error on
 * failure. createPurchaseInBackground reads the player id from the developer payload and shows
 * nothing. In both methods an exception makes them return false.
 */
package com.tallator.tbm.service.iap;

import android.app.Activity;

import com.crashlytics.android.Crashlytics;
import com.google.gson.reflect.TypeToken;
import com.tallator.tbm.MyApplication;
import com.tallator.tbm.R;
import com.tallator.tbm.service.BaseResponse;
import com.tallator.tbm.service.BaseService;
import com.tallator.tbm.util.ConnectionManager;
import com.tallator.tbm.util.Util;
import com.tallator.tbm.util.inapp_purchase.Purchase;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * Servicio relacionado con la compra de micropagos.
 */
public class IapService extends BaseService {

    /**
     * Built lazily; getInstance checks without locking and createInstance rechecks under the class
     * lock.
     */
    private static IapService INSTANCE = null;

    private IapService() {
        controller = "micropagobebasket";
    }

    private synchronized static void createInstance() {
        if (INSTANCE == null) {
            INSTANCE = new IapService();
        }
    }

    public static IapService getInstance() {
        if (INSTANCE == null) {
            createInstance();
        }
        return INSTANCE;
    }

    public boolean createPurchase(Purchase purchase, int idJugadorLiga, Activity callerContext) {
        String url = createUrlForAction("creamicropago");
        CreatePurchaseRequest purchaseRequest = CreatePurchaseRequest.createPurchaseRequest(purchase, idJugadorLiga);
        String requestString;
        String input;
        BaseResponse response;
        Type responseType;

        try {
            // The Gson JSON string is rebuilt as a JSONObject because connectToServicePost takes
            // the body in that form.
            requestString = ConnectionManager.gson.toJson(purchaseRequest);
            JSONObject body = new JSONObject(requestString);

            input = connectionManager.connectToServicePost(url, body);

            responseType = new TypeToken<BaseResponse>() {
            }.getType();
            response = ConnectionManager.gson.fromJson(input, responseType);

            if (response != null) {
                boolean result = response.getResult();
                if (result) {
                    return true;
                } else {
                    // Mostramos en un Toast el motivo del error
                    Util.showToastInBackground(callerContext, response.getMsg());
                }
            } else {
                // Reached when the reply is empty, since Gson yields null for a null or empty
                // input.
                Util.showToastInBackground(callerContext, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Crea una compra sin "preguntas" al usuario.
     */
    public boolean createPurchaseInBackground(Purchase purchase) {
        String url = createUrlForAction("creamicropago");

        // El idJugador va al final del payload, tras el último "_"
        int idJugadorLiga = -1;
        String developerPayload = purchase.getDeveloperPayload();
        // Takes the text after the last underscore. Example: "abc_def_42" gives "42". With no
        // underscore, lastIndexOf returns -1 and the whole payload is used. Needs a non-null
        // payload, as this runs before any try block.
        String idJugadorString = developerPayload.substring(developerPayload.lastIndexOf("_") + 1);

        try {
            // If parsing fails the id stays -1, the payload is logged to Crashlytics, and the
            // purchase is still sent with that id.
            idJugadorLiga = Integer.parseInt(idJugadorString);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log("Error recuperando el idJugador del payload: " + developerPayload);
            Crashlytics.logException(e);
        }

        CreatePurchaseRequest purchaseRequest = CreatePurchaseRequest.createPurchaseRequest(purchase, idJugadorLiga);
        String requestString;
        String input;
        BaseResponse response;
        Type responseType;

        try {
            requestString = ConnectionManager.gson.toJson(purchaseRequest);
            JSONObject body = new JSONObject(requestString);

            input = connectionManager.connectToServicePost(url, body);

            responseType = new TypeToken<BaseResponse>() {
            }.getType();
            response = ConnectionManager.gson.fromJson(input, responseType);

            // Unlike createPurchase, a refused or empty reply just returns false with no toast, so
            // this method can run without an Activity.
            if (response != null) {
                boolean result = response.getResult();
                if (result) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
