package com.tallator.tbm.player;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.TestServer;

/**
 * A user of the league open in the app, talking to the stand-in by plain HTTP: a second user for the
 * rival's side of a job, or the app's own user to set a job up (the job itself goes through the screens).
 */
public final class Rival {

    private final String token;
    public final int teamId;

    private Rival(String token, int teamId) {
        this.token = token;
        this.teamId = teamId;
    }

    /** The app's signed-in user and its team in the open league. */
    public static Rival me() {
        return new Rival(SessionData.getInstance().getToken(), SessionData.getInstance().getLeague().getMyTeam().getTeamId());
    }

    /** Registers a second user and joins it to the open league with a team called "Rivales". */
    public static Rival join(String nick) {
        JsonObject user = new Rival("", 0).call("loginbebasket/creausuario",
                "{\"user\":\"" + nick + "\",\"email\":\"" + nick + "@example.com\",\"pass\":\"secreto\"}").getAsJsonObject();
        Rival noTeam = new Rival(user.get("clave_seguridad").getAsString(), 0);
        return new Rival(noTeam.token, noTeam.call("ligabebasket/inscribeequipo/Rivales/" + user.get("id_user").getAsInt() + "/"
                + SessionData.getInstance().getLeague().getLeagueId() + "/laliganotienepass", null)
                .getAsJsonObject().getAsJsonObject("equipo").get("id_equipo").getAsInt());
    }

    /** The team's roster as the stand-in sends it (id_jugador_liga, nombre_jugador_liga, ...). */
    public JsonArray roster() {
        return call("jugadorligabebasket/consultarjugadoresequipo/" + teamId + "/" + teamId, null).getAsJsonObject()
                .getAsJsonArray("jugadores");
    }

    public int player(int k) {
        return roster().get(k).getAsJsonObject().get("id_jugador_liga").getAsInt();
    }

    /** Calls the stand-in as this user (GET, or POST with a JSON body) and returns data, asserting an OK answer. */
    public JsonObject call(String path, String body) {
        return TestServer.call(path, token, body);
    }
}
