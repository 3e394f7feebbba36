/*
 * Holds the JSON body sent to the server when an in-app purchase is registered. The static factory
 * copies the order id, SKU, purchase time, developer payload and token from a Purchase. It takes
 * the user and team from SessionData, and the player id from the caller. IapService serializes it
 * with Gson, so the SerializedName keys are the body's field names.
 */
package com.tallator.tbm.service.iap;

import com.google.gson.annotations.SerializedName;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.util.inapp_purchase.Purchase;

public class CreatePurchaseRequest {

    @SerializedName("id_usuario")
    private int userId;

    @SerializedName("id_equipo")
    private int teamId;

    @SerializedName("id_jugador_liga")
    private int playerId;

    @SerializedName("num_pedido")
    private String orderId;

    @SerializedName("id_producto")
    private String productId;

    /**
     * Filled from Purchase.getPurchaseTime without conversion.
     */
    @SerializedName("fecha_compra")
    private long purchaseDateInMillis;

    @SerializedName("clave_payload")
    private String payload;

    @SerializedName("token_compra")
    private String purchaseToken;

    /**
     * Private, so instances come only from the factory, which fills every field.
     */
    private CreatePurchaseRequest() {
    }

    /**
     * Needs a logged-in user in SessionData; with no current league the team id is 0, as in the
     * payload. The user and team ids come from there, not from the purchase.
     */
    public static CreatePurchaseRequest createPurchaseRequest(Purchase purchase, int idJugadorLiga) {
        CreatePurchaseRequest request = new CreatePurchaseRequest();

        int userId = SessionData.getInstance().getUser().getUserId();
        int teamId = SessionData.getInstance().getLeague() != null ? SessionData.getInstance().getLeague().getMyTeam().getTeamId() : 0;

        request.userId = userId;
        request.teamId = teamId;
        // IapService.createPurchaseInBackground passes -1 here when it cannot read the id from the
        // payload.
        request.playerId = idJugadorLiga;
        request.orderId = purchase.getOrderId();
        request.productId = purchase.getSku();
        request.purchaseDateInMillis = purchase.getPurchaseTime();
        request.payload = purchase.getDeveloperPayload();
        request.purchaseToken = purchase.getToken();

        return request;
    }
}
