/*
 * Stand-in for the game server of the basketball manager (the "bb-ui/remoting" JSON API at
 * https://www.courtgame.example:8444, which cannot be had here). A small HTTP server on
 * 127.0.0.1 (JDK com.sun.net.httpserver + Gson) that answers the 45 controller/action pairs the
 * app's services call, under /bb-ui/remoting/{controller}/{action}[/{param}...], with the envelope
 * {"resul": "OK"|"KO", "msg": ..., "data": ...}. Its state lives in memory (see Store) and is built
 * from the requests. Start: java gameserver.GameServer PORT, or GameServer.start(port) in a test.
 */
package gameserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import gameserver.Store.Base;
import gameserver.Store.Bet;
import gameserver.Store.BetType;
import gameserver.Store.LPlayer;
import gameserver.Store.League;
import gameserver.Store.Msg;
import gameserver.Store.News;
import gameserver.Store.Offer;
import gameserver.Store.Team;
import gameserver.Store.User;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Parses each request's path under PREFIX into a controller/action pair and URL-decoded
 * parameters, reads a POST body as a JSON object, and finds the caller by the clave3BM header
 * token; only the four OPEN login actions run without a known caller. route dispatches the action
 * to one handler, which checks its input with koIf and reads or changes the in-memory Store. A Ko
 * thrown anywhere becomes a KO envelope whose message follows the idioma header, and any other
 * runtime exception becomes a generic server error. route and the public hooks run while holding
 * this server's lock, so one request or hook at a time touches the Store and the shared date
 * format. Every answer, OK or KO, is sent as compact JSON with HTTP status 200.
 */
public class GameServer {

    private static final String PREFIX = "/bb-ui/remoting/";
    private static final Set<String> OPEN = Set.of("loginbebasket/login", "loginbebasket/loginFB",
            "loginbebasket/creausuario", "loginbebasket/recordar");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SimpleDateFormat dates = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final Store store = new Store();
    private HttpServer http;

    /** A KO answer with its message in both languages. */
    private static final class Ko extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String es, en;

        Ko(String es, String en) {
            super(es, null, false, false);
            this.es = es;
            this.en = en;
        }
    }

    /** One request: language, decoded path parameters, JSON body (POST) and the caller (clave3BM). */
    private static final class Req {
        boolean en;
        String[] p = {};
        JsonObject body = new JsonObject();
        User user;

        String p(int i) {
            koIf(i >= p.length, "Faltan parámetros", "Missing parameters");
            return p[i];
        }

        int i(int i) {
            try {
                return Integer.parseInt(p(i).trim());
            } catch (NumberFormatException e) {
                throw new Ko("Parámetro no válido: " + p[i], "Invalid parameter: " + p[i]);
            }
        }

        String s(String k) {
            JsonElement e = body.get(k);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        int n(String k) {
            try {
                return s(k).isEmpty() ? 0 : (int) Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                throw new Ko("Dato no válido: " + k, "Invalid value: " + k);
            }
        }

        boolean b(String k) {
            return s(k).equals("1") || s(k).equalsIgnoreCase("true") || s(k).equals("OK");
        }

        String t(String es, String en) {
            return this.en ? en : es;
        }
    }

    // ---- life cycle and hooks -------------------------------------------------------------------

    /** Starts the stand-in on 127.0.0.1:port (0 = any free port) and returns it running. */
    public static GameServer start(int port) {
        GameServer s = new GameServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws InterruptedException {
        GameServer s = start(Integer.parseInt(args[0]));
        System.out.println("game server stand-in on http://127.0.0.1:" + s.getPort() + PREFIX);
        Thread.currentThread().join();
    }

    /** Hook: the flag mp_apuestas_realizado (bets activated) of a team; true for new teams. */
    public synchronized void setBetsActivated(int teamId, boolean on) {
        Optional.ofNullable(store.team(teamId)).ifPresent(t -> t.betsOn = on);
    }

    /** Hook: sets a team's money (e.g. to test "not enough money"). */
    public synchronized void setMoney(int teamId, int money) {
        Optional.ofNullable(store.team(teamId)).ifPresent(t -> t.money = money);
    }

    /** Hook: the date a league player went on sale (e.g. to test the market's date headers). */
    public synchronized void setSaleDate(int playerId, Date date) {
        Optional.ofNullable(store.player(playerId)).ifPresent(p -> p.saleDate = date);
    }

    /** Hook: the push token a user last sent (login, loginFB or register), or null. */
    public synchronized String pushToken(String nick) {
        return Optional.ofNullable(store.userByNick(nick)).map(u -> u.pushToken).orElse(null);
    }

    /**
     * Hook: plays a game day. Every pool player gets a last-day valuation (seeded Random); teams
     * score their starters' valuations; bets and challenges are settled; paid clauses take effect;
     * free agents go to their highest affordable offer; the market is refilled.
     */
    public synchronized void playDay() {
        store.playDay();
    }

    /** Hook: dates a league's news items, newest first (e.g. to put news on other days). */
    public synchronized void dateNews(int leagueId, Date... dates) {
        List<News> news = store.league(leagueId).news;
        for (int k = 0; k < dates.length && k < news.size(); k++) {
            news.get(news.size() - 1 - k).date = dates[k];
        }
    }

    // ---- HTTP -----------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.en = "en".equalsIgnoreCase(ex.getRequestHeaders().getFirst("idioma"));
        JsonObject env;
        try {
            String path = ex.getRequestURI().getRawPath();
            koIf(!path.startsWith(PREFIX), "Ruta desconocida", "Unknown path");
            String[] seg = path.substring(PREFIX.length()).split("/", -1);
            koIf(seg.length < 2, "Acción desconocida", "Unknown action");
            r.p = Arrays.stream(seg, 2, seg.length).map(x -> URLDecoder.decode(x, StandardCharsets.UTF_8))
                    .toArray(String[]::new);
            if ("POST".equals(ex.getRequestMethod())) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                try {
                    r.body = JsonParser.parseString(body).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw new Ko("Petición mal formada", "Malformed request");
                }
            }
            JsonElement data;
            synchronized (this) {
                String action = seg[0] + "/" + seg[1];
                r.user = store.userByToken(String.valueOf(ex.getRequestHeaders().getFirst("clave3BM")));
                koIf(r.user == null && !OPEN.contains(action),
                        "Tu sesión ha caducado: vuelve a entrar", "Your session has expired: log in again");
                data = route(action, r);
            }
            env = obj("resul", "OK", "msg", "OK", "data", data);
        } catch (RuntimeException e) {
            if (!(e instanceof Ko)) {
                e.printStackTrace();
            }
            Ko k = e instanceof Ko ? (Ko) e : new Ko("Error del servidor", "Server error");
            env = obj("resul", "KO", "msg", r.t(k.es, k.en), "data", null);   // msg never null on KO
        }
        byte[] out = GSON.toJson(env).getBytes(StandardCharsets.UTF_8);   // compact: no blank line
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonElement route(String action, Req r) {
        switch (action) {
            case "loginbebasket/login": return login(r);
            case "loginbebasket/loginFB": return loginFB(r);
            case "loginbebasket/creausuario": return register(r);
            case "loginbebasket/recordar": return remind(r);
            case "loginbebasket/guardapreferencias": return savePreferences(r);
            case "ligabebasket/crealiga": return createLeague(r);
            case "ligabebasket/consultarligascreadas": return leagues(r, "");
            case "ligabebasket/consultarligaspornombre": return leagues(r, r.p(0));
            case "ligabebasket/consultarligasdeusuario": return myLeagues(r);
            case "ligabebasket/inscribeequipo": return joinLeague(r);
            case "ligabebasket/consultaClasificacionJornada": return classification(r, false);
            case "ligabebasket/consultaClasificacionGeneral": return classification(r, true);
            case "ligabebasket/consultaClasificacionTop100": return top100(r);
            case "ligabebasket/consultarhoracierremercado": return obj("hora_cierre_mercado", store.marketClose());
            case "jugadorligabebasket/confirmaralineacion": return confirmStarters(r);
            case "jugadorligabebasket/despedirjugador": return fire(r);
            case "jugadorligabebasket/consultaragenteslibres": return freeAgents(r);
            case "jugadorligabebasket/consultarjugadorestransferibles": return market(r);
            case "jugadorligabebasket/consultarjugadoresequipo": return teamPlayers(r);
            case "jugadorligabebasket/jugadorenventa": return putOnSale(r);
            case "jugadorligabebasket/quitarjugadorenventa": return quitFromSale(r);
            case "jugadorligabebasket/consultarjugadoresliga": return searchPlayers(r);
            case "equipobebasket/realizarentrenamiento": return workout(r);
            case "jugadorbebasket/listajugadoresmaestro": return masterPlayers(r);
            case "ofertabebasket/creaoferta": return makeOffer(r);
            case "ofertabebasket/aceptaroferta": return answerOffer(r, true);
            case "ofertabebasket/rechazaroferta": return answerOffer(r, false);
            case "ofertabebasket/cancelaroferta": return cancelOffer(r);
            case "ofertabebasket/listaofertasequipo": return receivedOffers(r);
            case "ofertabebasket/listahistoricoofertas": return offersHistoric(r);
            case "apuestabebasket/listatiposapuesta": return betTypes(r);
            case "apuestabebasket/creaapuesta": return makeBet(r);
            case "apuestabebasket/creareto": return makeChallenge(r);
            case "apuestabebasket/aceptarapuesta": return acceptChallenge(r);
            case "apuestabebasket/rechazarapuesta": return rejectChallenge(r);
            case "apuestabebasket/cancelarapuesta": return cancelBet(r);
            case "apuestabebasket/listaapuestasequipo": return betsHistoric(r);
            case "clausulazobebasket/creaclausulazo": return payClause(r);
            case "micropagobebasket/creamicropago": return purchase(r);
            case "noticiabebasket/creanoticia": return createNews(r);
            case "noticiabebasket/obtenernoticiasdeligapendientes": return news(r);
            case "mensajebebasket/obtenerconversaciones": return conversations(r);
            case "mensajebebasket/obtenerconversacion": return messages(r);
            case "mensajebebasket/leerconversacion": return readConversation(r);
            case "mensajebebasket/enviarmensaje": return sendMessage(r);
            default: throw new Ko("Acción desconocida: " + action, "Unknown action: " + action);
        }
    }

    // ---- JSON building --------------------------------------------------------------------------

    private JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            o.add((String) kv[k], el(kv[k + 1]));
        }
        return o;
    }

    private JsonElement el(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        } else if (v instanceof JsonElement) {
            return (JsonElement) v;
        } else if (v instanceof Date) {
            return GSON.toJsonTree(dates.format((Date) v));
        } else if (v instanceof List || v instanceof Stream) {
            JsonArray a = new JsonArray();
            (v instanceof List ? ((List<?>) v).stream() : (Stream<?>) v).forEach(x -> a.add(el(x)));
            return a;
        }
        return GSON.toJsonTree(v);
    }

    private JsonObject userJson(User u) {
        return obj("id_user", u.id, "nickname", u.nick, "email", u.email, "clave_seguridad", u.token,
                "recibir_push_juego", u.pushGame, "recibir_push_mensajes", u.pushMessages,
                "recibir_emails", u.emails, "ver_publi", u.ads, "frec_banner", 10);
    }

    private JsonObject teamJson(Team t) {
        return obj("id_equipo", t.id, "nombre_equipo", t.name, "presupuesto", t.money,
                "racha_victorias", t.streak, "logro_50_ptos", t.b50, "logro_75_ptos", t.b75,
                "logro_100_ptos", t.b100, "logro_3_victorias", t.b3, "logro_5_victorias_seguidas", t.b5,
                "logro_todos_jugadores_ganan", t.bAll, "mp_apuestas_realizado", t.betsOn,
                "mp_caja_realizado", t.cashDone, "tactic", t.tactic, "lastDayPts", t.lastPts,
                "totalPts", t.totalPts);
    }

    private JsonObject baseJson(Base b) {
        int opp = store.opponent(b.club);
        return obj("id_jugador", b.id, "nombre_jugador_liga", b.name, "posicion_jugador_liga", b.pos,
                "imagen_jugador_liga", "", "equipo_acb", store.clubName(b.club), "estado_forma", b.fit,
                "juega_casa", store.home(b.club), "prox_equipo_rival", store.clubName(opp), "puntos", b.points,
                "asistencias", b.assists, "rebotes", b.rebounds, "valoracion_media", b.avgVal,
                "valoracion_ultima_jornada", b.lastVal, "precio_jugador_liga", b.value, "twitter", b.twitter);
    }

    /** A league player seen by team viewer; the viewer's pending offer on it is attached. */
    private JsonObject playerJson(LPlayer p, Team viewer, Req r, boolean hideStarter, boolean withOffer) {
        JsonObject o = baseJson(p.base);
        boolean show = !hideStarter || p.team == viewer || viewer.bought.contains("titulares_rivales_una_liga")
                || viewer.user.rivalStartersAll;
        Offer mine = withOffer ? pendingOffer(p, viewer) : null;
        JsonObject team = p.team != null ? teamJson(p.team)
                : obj("id_equipo", Store.FREE_AGENTS, "nombre_equipo", r.t("Agentes libres", "Free agents"),
                        "presupuesto", 0);
        JsonObject more = obj("id_jugador_liga", p.id, "entrenamientos", p.workouts, "equipo", team,
                "titular_jugador_liga", show && p.starter, "posicion_pizarra", show ? p.slot : 0,
                "transferible_jugador_liga", p.onSale, "precio_venta_jugador_liga", p.salePrice,
                "fecha_salida_mercado", p.saleDate, "clausula", p.clause, "clausulable", p.clausulable,
                "oferta", mine == null ? null : offerJson(mine, viewer, r, false));
        more.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }

    private JsonObject offerJson(Offer o, Team viewer, Req r, boolean withPlayer) {
        return obj("id_oferta", o.id, "equipo", teamJson(o.bidder),
                "jugador", withPlayer ? playerJson(o.player, viewer, r, true, false) : null,
                "fecha_oferta", o.date, "fecha_caducidad_oferta", o.expires, "estado_oferta", o.status,
                "valor_oferta", o.value);
    }

    private Offer pendingOffer(LPlayer p, Team bidder) {
        return store.offers.stream().filter(o -> o.player == p && o.bidder == bidder && o.status.equals(Store.PENDING))
                .findFirst().orElse(null);
    }

    private JsonObject betTypeJson(BetType t, Req r) {
        return obj("tipo_apuesta", t.type, "subTipo_apuesta", t.sub, "nombre_tipo_apuesta", r.t(t.es, t.en),
                "cuota_tipo_apuesta", t.factor, "apuesta_baja", t.low, "apuesta_media", t.mid,
                "apuesta_alta", t.high, "texto_apuesta_baja", t.texts[0], "texto_apuesta_media", t.texts[1],
                "texto_apuesta_alta", t.texts[2]);
    }

    /** A placed bet or challenge seen by team viewer (a settled challenge is won or lost per side). */
    private JsonObject betJson(Bet b, Team viewer, Req r) {
        JsonObject o = betTypeJson(b.kind, r);
        boolean settledChallenge = b.kind.type >= 3 && b.winner != null;
        String status = settledChallenge ? (b.winner == viewer ? Store.WON : Store.LOST) : b.status;
        JsonObject more = obj("id_apuesta", b.id, "cantidadApostada_apuesta", b.stake,
                "ganancias_apuesta", settledChallenge && b.winner != viewer ? 0 : b.earnings,
                "valor_opcion", b.option, "fecha_apuesta", b.date, "estado_apuesta", status,
                "equipo", teamJson(b.team), "equipo_retado", b.rival == null ? null : teamJson(b.rival),
                "jugador", b.base != null ? baseJson(b.base)
                        : b.mine != null ? playerJson(b.mine, viewer, r, false, false) : null,
                "jugador_retado", b.theirs == null ? null : playerJson(b.theirs, viewer, r, false, false),
                "id_equipo_ganador", b.winner == null ? 0 : b.winner.id);
        more.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }

    private JsonObject classItem(Team t) {
        return obj("puntos", t.totalPts, "equipo", teamJson(t), "usuario", t.user.nick);
    }

    private Stream<JsonObject> rivals(Team mine) {
        return mine.league.teams.stream().filter(t -> t != mine).map(this::classItem);
    }

    /** A PlayerInMarket: the player and the viewer's pending offer on it. */
    private JsonObject marketRow(LPlayer p, Team viewer, Req r) {
        Offer mine = pendingOffer(p, viewer);
        return obj("jugador", playerJson(p, viewer, r, true, true),
                "oferta", mine == null ? null : offerJson(mine, viewer, r, false));
    }

    private JsonObject leagueJson(League l, User viewer, Req r) {
        Team mine = store.teamOf(l, viewer);
        return obj("id_liga", l.id, "nombre_liga", l.name, "descripcion", r.t(l.desc[0], l.desc[1]),
                "es_patrocinada", l.sponsored, "es_publica", l.pass.isEmpty(), "enlace", l.link,
                "equipo", mine == null ? null : teamJson(mine), "rivales", mine == null ? List.of() : rivals(mine),
                "num_equipos_liga", l.teams.size(), "pass_liga", mine == null ? "" : l.pass);
    }

    // ---- common checks --------------------------------------------------------------------------

    private static void koIf(boolean bad, String es, String en) {
        if (bad) {
            throw new Ko(es, en);
        }
    }

    private Team own(Req r, int teamId) {
        Team t = store.team(teamId);
        koIf(t == null, "El equipo no existe", "That team does not exist");
        koIf(t.user != r.user, "Ese equipo no es tuyo", "That team is not yours");
        return t;
    }

    private LPlayer player(int id) {
        LPlayer p = store.player(id);
        koIf(p == null, "El jugador no existe", "That player does not exist");
        return p;
    }

    private LPlayer ownPlayer(Req r, int id) {
        LPlayer p = player(id);
        koIf(p.team == null || p.team.user != r.user,
                "Ese jugador no es de tu equipo", "That player is not in your team");
        return p;
    }

    private static void money(Team t, int amount) {
        koIf(t.money < amount, "No tienes dinero suficiente", "You do not have enough money");
    }

    private static void required(String value, String es, String en) {
        koIf(value.trim().isEmpty(), es, en);
    }

    // ---- loginbebasket --------------------------------------------------------------------------

    private void device(User u, Req r) {
        u.pushToken = r.s("push_token").isEmpty() ? u.pushToken : r.s("push_token");
        u.country = r.s("pais").isEmpty() ? u.country : r.s("pais");
    }

    private JsonElement login(Req r) {
        User u = store.userByNick(r.s("user"));
        koIf(u == null, "El usuario no existe", "Unknown user");
        koIf(u.pass == null || !u.pass.equals(r.s("pass")), "Contraseña incorrecta", "Wrong password");
        device(u, r);
        return userJson(u);
    }

    private JsonElement loginFB(Req r) {
        String token = r.s("acces_token");
        koIf(!token.startsWith("fb-token-") || token.length() == 9,
                "No se ha podido validar tu cuenta de Facebook", "Your Facebook account could not be checked");
        String fbId = token.substring(9);
        User u = store.users.stream().filter(x -> fbId.equals(x.fbId)).findFirst().orElse(null);
        if (u == null) {
            String nick = "fb" + fbId;
            for (int k = 2; store.userByNick(nick) != null; k++) {
                nick = "fb" + fbId + "_" + k;
            }
            u = store.newUser(nick, fbId + "@facebook.example", null);
            u.fbId = fbId;
        }
        device(u, r);
        return userJson(u);
    }

    private JsonElement register(Req r) {
        String nick = r.s("user").trim(), email = r.s("email").trim();
        required(nick, "Escribe un nombre de usuario", "Enter a user name");
        required(email, "Escribe tu email", "Enter your e-mail");
        required(r.s("pass"), "Escribe una contraseña", "Enter a password");
        koIf(!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), "El email no es válido", "The e-mail is not valid");
        koIf(store.userByNick(nick) != null, "Ese nombre de usuario ya existe", "That user name is already taken");
        koIf(store.userByEmail(email) != null,
                "Ya hay una cuenta con ese email", "There is already an account with that e-mail");
        User u = store.newUser(nick, email, r.s("pass"));
        device(u, r);
        return userJson(u);
    }

    private JsonElement remind(Req r) {
        koIf(store.userByEmail(r.s("user_mail")) == null,
                "No hay ninguna cuenta con ese email", "There is no account with that e-mail");
        return obj();
    }

    private JsonElement savePreferences(Req r) {
        User u = r.user;
        koIf(r.n("id_usuario") != u.id, "Usuario incorrecto", "Wrong user");
        String email = r.s("email").trim();
        required(email, "Escribe tu email", "Enter your e-mail");
        User other = store.userByEmail(email);
        koIf(other != null && other != u,
                "Ya hay una cuenta con ese email", "There is already an account with that e-mail");
        if (!r.s("pass_nueva").isEmpty()) {
            koIf(u.pass == null || !u.pass.equals(r.s("pass")),
                    "La contraseña actual no es correcta", "The current password is wrong");
            u.pass = r.s("pass_nueva");
        }
        u.email = email;
        u.pushGame = r.b("recibir_push_juego");
        u.pushMessages = r.b("recibir_push_mensajes");
        u.emails = r.b("recibir_emails");
        return obj();
    }

    // ---- ligabebasket ---------------------------------------------------------------------------

    private void checkTeamName(League l, String name) {
        required(name, "Escribe el nombre de tu equipo", "Enter your team's name");
        koIf(l.teams.stream().anyMatch(t -> t.name.equalsIgnoreCase(name)),
                "Ya hay un equipo con ese nombre en la liga", "There is already a team with that name in the league");
    }

    private JsonElement createLeague(Req r) {
        koIf(r.n("id_user") != r.user.id, "Usuario incorrecto", "Wrong user");
        String name = r.s("nombre_liga").trim(), team = r.s("nombre_equipo").trim();
        required(name, "Escribe el nombre de la liga", "Enter the league's name");
        required(team, "Escribe el nombre de tu equipo", "Enter your team's name");
        koIf(store.leagues.stream().anyMatch(l -> l.name.equalsIgnoreCase(name)),
                "Ya existe una liga con ese nombre", "A league with that name already exists");
        League l = store.newLeague(name, r.s("pass_liga"));
        Team t = store.newTeam(l, r.user, team);
        return obj("id_liga", l.id, "equipo", teamJson(t), "leaguePass", l.pass);
    }

    private JsonElement leagues(Req r, String query) {
        return obj("ligas", store.leagues.stream()
                .filter(l -> l.name.toLowerCase().contains(query.trim().toLowerCase()))
                .sorted(Comparator.comparing((League l) -> !l.sponsored).thenComparing(l -> -l.id))
                .map(l -> leagueJson(l, r.user, r)));
    }

    private JsonElement myLeagues(Req r) {
        koIf(r.i(0) != r.user.id, "Usuario incorrecto", "Wrong user");
        return obj("ligas", store.leagues.stream().filter(l -> store.teamOf(l, r.user) != null)
                .map(l -> leagueJson(l, r.user, r)));
    }

    private JsonElement joinLeague(Req r) {
        String name = r.p(0), pass = r.p(3);
        koIf(r.i(1) != r.user.id, "Usuario incorrecto", "Wrong user");
        League l = store.league(r.i(2));
        koIf(l == null, "La liga no existe", "That league does not exist");
        koIf(store.teamOf(l, r.user) != null,
                "Ya tienes un equipo en esta liga", "You already have a team in this league");
        koIf(l.teams.size() >= Store.MAX_TEAMS, "La liga está completa", "The league is full");
        koIf(!l.pass.isEmpty() && pass.equals("laliganotienepass"),
                "Esta liga es privada: escribe su contraseña", "This league is private: enter its password");
        koIf(!l.pass.isEmpty() && !l.pass.equals(pass),
                "La contraseña de la liga no es correcta", "Wrong league password");
        checkTeamName(l, name);
        Team t = store.newTeam(l, r.user, name);
        store.news(l, 5, "Court Game", "Nuevo equipo", "New team", r.user.nick + " se une a la liga con " + name,
                r.user.nick + " joins the league with " + name);
        return obj("equipo", teamJson(t), "rivales", rivals(t));
    }

    private JsonElement classification(Req r, boolean total) {
        Team mine = own(r, r.i(0));
        ToIntFunction<Team> points = t -> total ? t.totalPts : t.lastPts;
        return obj("clasificacion", mine.league.teams.stream()
                .sorted(Comparator.comparingInt((Team t) -> -points.applyAsInt(t)).thenComparingInt(t -> t.id))
                .map(t -> obj("puntos", points.applyAsInt(t), "equipo", teamJson(t), "usuario", t.user.nick)));
    }

    private JsonElement top100(Req r) {
        Team mine = own(r, r.i(0));
        List<Team> all = store.leagues.stream().flatMap(l -> l.teams.stream())
                .sorted(Comparator.comparingInt((Team t) -> -t.totalPts).thenComparingInt(t -> t.id))
                .collect(Collectors.toList());
        JsonObject me = classItem(mine);
        me.addProperty("ranking", all.indexOf(mine) + 1);
        return obj("clasificacion", all.stream().limit(100).map(this::classItem), "ranking", me);
    }

    // ---- jugadorligabebasket / equipobebasket / jugadorbebasket ---------------------------------

    private JsonElement confirmStarters(Req r) {
        Team t = own(r, r.n("id_equipo"));
        int tactic = r.n("tactica");
        koIf(tactic != 1 && tactic != 2, "Táctica no válida", "Invalid tactic");
        JsonElement ids = r.body.get("id_jugadores");
        koIf(ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() != 5,
                "Elige cinco titulares", "Pick five starters");
        List<LPlayer> five = new ArrayList<>();
        for (int k = 0; k < 5; k++) {
            LPlayer p = ownPlayer(r, ids.getAsJsonArray().get(k).getAsInt());
            boolean guardSlot = k < 3 || (k == 3 && tactic == 2);
            koIf(five.contains(p) || p.base.pos.equals("EXT") != guardSlot,
                    "La alineación no encaja con la táctica", "The line-up does not fit the tactic");
            five.add(p);
        }
        for (LPlayer p : store.roster(t)) {
            p.starter = five.contains(p);
            p.slot = five.indexOf(p) + 1;
        }
        t.tactic = tactic;
        return obj();
    }

    private JsonElement fire(Req r) {
        LPlayer p = ownPlayer(r, r.i(0));
        Team t = p.team;
        int refund = (int) Math.round(p.base.value * 0.8);
        t.money += refund;
        store.moveTo(p, null);
        String[] m = Store.money(refund);
        store.news(t.league, 1, r.user.nick, "Despido", "Release",
                t.name + " despide a " + p.base.name + " y recibe " + m[0],
                t.name + " releases " + p.base.name + " and receives " + m[1]);
        return obj();
    }

    private JsonElement freeAgents(Req r) {
        Team t = own(r, r.i(0));
        return obj("jugadores", t.league.players.stream().filter(p -> p.team == null)
                .map(p -> playerJson(p, t, r, true, false)));
    }

    private JsonElement market(Req r) {
        Team t = own(r, r.i(1));
        koIf(t.league.id != r.i(0), "Ese equipo no es de esta liga", "That team is not in this league");
        int order = r.p.length > 2 ? r.i(2) : 0;
        Comparator<LPlayer> by = order == 1 ? Comparator.comparing((LPlayer p) -> p.base.pos)
                : order == 2 ? Comparator.comparingInt((LPlayer p) -> -p.base.value)
                : order == 3 ? Comparator.comparingInt((LPlayer p) -> -p.salePrice)
                : order == 4 ? Comparator.comparingDouble((LPlayer p) -> -p.base.avgVal)
                : Comparator.comparing((LPlayer p) -> p.saleDate).reversed();
        long received = store.offers.stream().filter(o -> o.status.equals(Store.PENDING) && o.player.team == t).count();
        return obj("presupuesto", t.money, "num_ofertas_pendientes", received, "jugadores", t.league.players.stream()
                .filter(p -> p.onSale).sorted(by.thenComparing(p -> p.base.name)).map(p -> marketRow(p, t, r)));
    }

    private JsonElement teamPlayers(Req r) {
        Team viewer = own(r, r.i(1));
        Team t = store.team(r.i(0));
        koIf(t == null || t.league != viewer.league, "El equipo no existe", "That team does not exist");
        return obj("jugadores", store.roster(t).stream().map(p -> playerJson(p, viewer, r, true, true)),
                "presupuesto", t.money, "tactica", t.tactic);
    }

    private JsonElement putOnSale(Req r) {
        LPlayer p = ownPlayer(r, r.i(0));
        int price = r.i(1);
        koIf(price < p.base.value,
                "El precio de venta no puede ser menor que el valor del jugador",
                "The sale price cannot be lower than the player's value");
        koIf(price > Store.MAX_PRICE, "El precio de venta es demasiado alto", "The sale price is too high");
        store.putOnSale(p, price);
        return obj();
    }

    private JsonElement quitFromSale(Req r) {
        LPlayer p = ownPlayer(r, r.i(0));
        koIf(!p.onSale, "El jugador no está en venta", "The player is not on sale");
        p.onSale = false;
        p.salePrice = 0;
        p.saleDate = null;
        store.closeOffers(p, Store.REJECTED);
        return obj();
    }

    private JsonElement searchPlayers(Req r) {
        Team t = own(r, r.i(0));
        String text = r.p.length > 1 ? r.p[1].trim().toLowerCase() : "";
        return obj("jugadores", t.league.players.stream()
                .filter(p -> !text.isEmpty() && p.base.name.toLowerCase().contains(text)).map(p -> marketRow(p, t, r)));
    }

    private JsonElement workout(Req r) {
        Team t = own(r, r.i(0));
        koIf(t.workedOut, "Tu equipo ya ha entrenado en esta jornada", "Your team has already trained this game day");
        t.workedOut = true;
        store.roster(t).forEach(p -> p.workouts++);
        return obj();
    }

    private JsonElement masterPlayers(Req r) {
        return obj("jugadores", store.pool.stream().sorted(Comparator.comparing(b -> b.name)).map(this::baseJson));
    }

    // ---- ofertabebasket / clausulazobebasket ----------------------------------------------------

    private JsonElement makeOffer(Req r) {
        LPlayer p = player(r.i(0));
        Team t = own(r, r.i(1));
        int value = r.i(2);
        koIf(p.league != t.league, "El jugador no es de tu liga", "That player is not in your league");
        koIf(p.team == t, "El jugador ya es de tu equipo", "The player is already in your team");
        koIf(!p.onSale, "El jugador no está en venta", "The player is not on sale");
        koIf(value < p.base.value,
                "La oferta no puede ser menor que el valor del jugador",
                "The offer cannot be lower than the player's value");
        koIf(value > Store.MAX_PRICE, "La oferta es demasiado alta", "The offer is too high");
        money(t, value);
        koIf(pendingOffer(p, t) != null,
                "Ya tienes una oferta pendiente por este jugador", "You already have a pending offer for this player");
        Offer o = new Offer();
        o.id = store.id();
        o.player = p;
        o.bidder = t;
        o.seller = p.team;
        o.value = value;
        o.date = new Date();
        o.expires = store.marketClose();
        store.offers.add(o);
        return obj("oferta", offerJson(o, t, r, true));
    }

    private Offer pending(int id) {
        Offer o = store.offer(id);
        koIf(o == null, "La oferta no existe", "That offer does not exist");
        koIf(!o.status.equals(Store.PENDING), "La oferta ya no está pendiente", "The offer is no longer pending");
        return o;
    }

    private JsonElement answerOffer(Req r, boolean accept) {
        Offer o = pending(r.i(0));
        koIf(o.player.team == null || o.player.team.user != r.user,
                "Esa oferta no es por un jugador tuyo", "That offer is not for one of your players");
        if (accept) {
            koIf(o.bidder.money < o.value,
                    "El equipo que hizo la oferta ya no tiene dinero suficiente",
                    "The bidding team no longer has enough money");
            o.status = Store.ACCEPTED;
            store.transfer(o.player, o.bidder, o.value, 0);
        } else {
            o.status = Store.REJECTED;
        }
        return obj();
    }

    private JsonElement cancelOffer(Req r) {
        Offer o = pending(r.i(0));
        koIf(o.bidder.user != r.user, "Esa oferta no es tuya", "That offer is not yours");
        o.status = Store.CANCELLED;
        return obj();
    }

    private JsonElement receivedOffers(Req r) {
        Team t = own(r, r.i(0));
        return obj("oferta", store.offers.stream().filter(o -> o.status.equals(Store.PENDING) && o.player.team == t)
                .map(o -> offerJson(o, t, r, true)));
    }

    private JsonElement offersHistoric(Req r) {
        LPlayer p = player(r.i(0));
        Team t = own(r, r.i(1));
        return obj("oferta", store.offers.stream().filter(o -> o.player == p && (o.bidder == t || o.seller == t))
                .sorted(Comparator.comparingInt((Offer o) -> -o.id)).map(o -> offerJson(o, t, r, true)));
    }

    private JsonElement payClause(Req r) {
        Team t = own(r, r.i(0));
        LPlayer p = player(r.i(1));
        koIf(p.league != t.league || p.team == null || p.team == t,
                "Solo puedes pagar la cláusula de un jugador de otro equipo de tu liga",
                "You can only pay the clause of a player of another team in your league");
        koIf(!p.clausulable,
                "La cláusula de este jugador ya está pagada", "This player's clause has already been paid");
        money(t, p.clause);
        t.money -= p.clause;
        p.clausulable = false;
        p.clausePayer = t;
        store.closeOffers(p, Store.REJECTED);
        String[] m = Store.money(p.clause);
        store.news(t.league, 6, r.user.nick, "Clausulazo", "Release clause paid",
                t.name + " paga la cláusula de " + p.base.name + " (" + p.team.name + "): " + m[0],
                t.name + " pays the release clause of " + p.base.name + " (" + p.team.name + "): " + m[1]);
        return obj();
    }

    // ---- apuestabebasket ------------------------------------------------------------------------

    private Bet newBet(Req r, Team t) {
        int type = r.i(0), sub = r.i(1), stake = r.i(2);
        koIf(!t.betsOn, "Las apuestas no están activadas para tu equipo", "Bets are not activated for your team");
        Bet b = new Bet();
        for (BetType k : store.betTypes) {
            b.kind = k.type == type && k.sub == sub ? k : b.kind;
        }
        koIf(b.kind == null, "Ese tipo de apuesta no existe", "That kind of bet does not exist");
        koIf(stake <= 0, "Elige cuánto quieres apostar", "Choose how much you want to bet");
        money(t, stake);
        b.option = b.kind.texts[stake >= b.kind.high ? 2 : stake >= b.kind.mid ? 1 : 0];   // handicap text or null
        b.id = store.id();
        b.stake = stake;
        b.date = new Date();
        b.team = t;
        return b;
    }

    private JsonElement makeBet(Req r) {
        Team t = own(r, r.i(3));
        koIf(r.i(0) != 1 && r.i(0) != 2, "Ese tipo de apuesta no existe", "That kind of bet does not exist");
        Bet b = newBet(r, t);
        b.base = r.i(0) == 2 ? store.base(r.i(4)) : null;
        koIf(r.i(0) == 2 && b.base == null, "Elige un jugador", "Pick a player");
        t.money -= b.stake;
        b.status = Store.ACCEPTED;
        store.bets.add(b);
        return obj("apuesta", betJson(b, t, r));
    }

    private JsonElement makeChallenge(Req r) {
        Team t;
        Bet b;
        if (r.i(0) == 3) {
            t = own(r, r.i(3));
            b = newBet(r, t);
            b.rival = store.team(r.i(4));
            koIf(b.rival == null || b.rival.league != t.league || b.rival == t,
                    "Elige un equipo rival de tu liga", "Pick a rival team of your league");
        } else if (r.i(0) == 4) {
            LPlayer mine = ownPlayer(r, r.i(3)), theirs = player(r.i(4));
            t = mine.team;
            b = newBet(r, t);
            koIf(theirs.team == null || theirs.league != t.league || theirs.team == t,
                    "Elige un jugador de un equipo rival", "Pick a player of a rival team");
            b.mine = mine;
            b.theirs = theirs;
            b.rival = theirs.team;
        } else {
            throw new Ko("Ese tipo de reto no existe", "That kind of challenge does not exist");
        }
        b.status = Store.PENDING;
        store.bets.add(b);
        return obj("apuesta", betJson(b, t, r));
    }

    private Bet pendingChallenge(Req r) {
        Bet b = store.bet(r.i(0));
        koIf(b == null || b.kind.type < 3 || b.rival.user != r.user,
                "Ese reto no es para ti", "That challenge is not for you");
        koIf(!b.status.equals(Store.PENDING), "El reto ya no está pendiente", "The challenge is no longer pending");
        return b;
    }

    private JsonElement acceptChallenge(Req r) {
        Bet b = pendingChallenge(r);
        money(b.rival, b.stake);
        koIf(b.team.money < b.stake,
                "El equipo que te retó ya no tiene dinero suficiente",
                "The challenging team no longer has enough money");
        b.team.money -= b.stake;
        b.rival.money -= b.stake;
        b.status = Store.ACCEPTED;
        return obj();
    }

    private JsonElement rejectChallenge(Req r) {
        pendingChallenge(r).status = Store.REJECTED;
        return obj();
    }

    private JsonElement cancelBet(Req r) {
        Bet b = store.bet(r.i(0));
        koIf(b == null || b.team.user != r.user, "Esa apuesta no es tuya", "That bet is not yours");
        if (b.kind.type <= 2 && b.status.equals(Store.ACCEPTED)) {
            b.team.money += b.stake;
        } else if (b.kind.type <= 2 || !b.status.equals(Store.PENDING)) {
            throw new Ko("Ya no se puede cancelar", "It can no longer be cancelled");
        }
        b.status = Store.CANCELLED;
        return obj();
    }

    private JsonElement betTypes(Req r) {
        return obj("lista_tipos_apuesta", store.betTypes.stream().map(t -> betTypeJson(t, r)));
    }

    private JsonElement betsHistoric(Req r) {
        Team t = own(r, r.i(0));
        return obj("apuesta", store.bets.stream().filter(b -> b.team == t || b.rival == t)
                .sorted(Comparator.comparingInt((Bet b) -> -b.id)).map(b -> betJson(b, t, r)));
    }

    // ---- micropagobebasket ----------------------------------------------------------------------

    private JsonElement purchase(Req r) {
        koIf(r.n("id_usuario") != r.user.id, "Usuario incorrecto", "Wrong user");
        String sku = r.s("id_producto"), order = r.s("num_pedido");
        if (!order.isEmpty() && store.orders.contains(order)) {
            return obj();                                  // already registered: grant once
        }
        if (sku.equals("quitar_publicidad")) {
            r.user.ads = false;
        } else if (sku.equals("titulares_rivales_todas_ligas")) {
            r.user.rivalStartersAll = true;
        } else {
            Team t = own(r, r.n("id_equipo"));
            switch (sku) {
                case "ingresar_dinero":
                    t.money += 500_000;
                    t.cashDone = true;
                    break;
                case "sexto_hombre":
                case "titulares_rivales_una_liga":
                case "avisar_jugador_mercado":
                    t.bought.add(sku);
                    break;
                case "subir_clausula":
                case "derecho_tanteo":
                case "cobrar_clausula":
                    LPlayer p = ownPlayer(r, r.n("id_jugador_liga"));
                    if (sku.equals("subir_clausula")) {
                        p.clause = p.clause * 3 / 2;
                    } else if (p.clausePayer == null) {
                        throw new Ko("Nadie ha pagado la cláusula de ese jugador",
                                "Nobody has paid that player's clause");
                    } else if (sku.equals("derecho_tanteo")) {
                        p.clausePayer.money += p.clause;
                        p.clausePayer = null;
                        p.clausulable = true;
                        p.clause = p.clause * 5 / 4;
                    } else {
                        store.completeClause(p);
                    }
                    break;
                default:
                    throw new Ko("Producto desconocido: " + sku, "Unknown product: " + sku);
            }
        }
        store.orders.add(order);
        return obj();
    }

    // ---- noticiabebasket ------------------------------------------------------------------------

    private JsonElement createNews(Req r) {
        Team t = own(r, r.n("id_equipo"));
        koIf(t.league.id != r.n("id_liga"), "Ese equipo no es de esta liga", "That team is not in this league");
        String text = r.s("mensaje");
        required(text, "Escribe la noticia", "Write the news item");
        int type = r.n("tipo");
        store.news(t.league, type >= 0 && type <= 6 ? type : 4, r.user.nick, r.s("titulo"), r.s("titulo"), text, text);
        return obj();
    }

    private JsonElement news(Req r) {
        League l = store.league(r.i(0));
        koIf(l == null || store.teamOf(l, r.user) == null, "No juegas en esa liga", "You do not play in that league");
        return obj("noticias", l.news.stream().sorted(Comparator.comparingInt((News n) -> -n.id)).limit(100)
                .map(n -> obj("id_noticia", n.id, "titulo", r.t(n.tr[0], n.tr[1]), "texto_noticia",
                        r.t(n.tr[2], n.tr[3]), "tipo_noticia", n.type, "fecha", n.date, "usuario_noticia", n.author)));
    }

    // ---- mensajebebasket ------------------------------------------------------------------------

    private Team other(Team mine, int id) {
        Team t = store.team(id);
        koIf(t == null || t.league != mine.league || t == mine,
                "Ese equipo no es de tu liga", "That team is not in your league");
        return t;
    }

    private JsonElement conversations(Req r) {
        Team t = own(r, r.i(0));
        Map<Team, Msg> last = new LinkedHashMap<>();       // other team -> last message, newest first
        for (int k = store.msgs.size() - 1; k >= 0; k--) {
            Msg m = store.msgs.get(k);
            if (m.from == t || m.to == t) {
                last.putIfAbsent(m.from == t ? m.to : m.from, m);
            }
        }
        return obj("conversaciones", last.entrySet().stream().map(e -> obj("fecha_ultimo_mensaje", e.getValue().date,
                "leida", store.msgs.stream().noneMatch(x -> x.from == e.getKey() && x.to == t && !x.read),
                "equipo", teamJson(e.getKey()), "usuario", e.getKey().user.nick)));
    }

    private JsonElement messages(Req r) {
        Team t = own(r, r.i(0)), o = other(t, r.i(1));
        return obj("mensajes", store.msgs.stream().filter(m -> m.from == t && m.to == o || m.from == o && m.to == t)
                .map(m -> obj("fecha", m.date, "equipo", teamJson(m.from), "texto", m.text)));
    }

    private JsonElement readConversation(Req r) {
        Team t = own(r, r.i(0)), o = other(t, r.i(1));
        store.msgs.stream().filter(m -> m.from == o && m.to == t).forEach(m -> m.read = true);
        return obj();
    }

    private JsonElement sendMessage(Req r) {
        Team t = own(r, r.n("id_equipo_envia")), o = other(t, r.n("id_equipo_recibe"));
        koIf(r.s("texto").isEmpty(), "Escribe un mensaje", "Write a message");
        store.msgs.add(new Msg(t, o, r.s("texto")));
        return obj();
    }
}
