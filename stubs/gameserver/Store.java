/*
 * Part of the stand-in for the game server (see GameServer.java): the in-memory state of the
 * game - users, leagues, teams, the generated pool of players, offers, bets, news and messages.
 */
package gameserver;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

/** The state; it changes only through requests and the hooks. Random values come from seeded generators. */
final class Store {

    static final int FREE_AGENTS = 1;            // pseudo-team id the app reads as "free agent"
    static final int START_MONEY = 5_000_000;
    static final int MAX_TEAMS = 15;
    static final int MAX_PRICE = 100_000_000;
    static final int MARKET_SIZE = 8;
    static final String PENDING = "Pendiente", ACCEPTED = "Aceptada", REJECTED = "Rechazada",
            CANCELLED = "Cancelada", EXPIRED = "Caducada", WON = "Ganada", LOST = "Perdida";

    static final class User {
        int id;
        String nick, email, pass, fbId, token, pushToken, country;
        boolean pushGame = true, pushMessages = true, emails = true, ads = true, rivalStartersAll;
    }

    /** A player of the generated pool (the "master" player, id_jugador). */
    static final class Base {
        int id, club, value, lastVal, games, fit;
        String name, pos, twitter;
        float points, assists, rebounds, avgVal;
        double quality;
    }

    static final class League {
        int id;
        String name, pass = "", link = "";
        String[] desc = {"", ""};
        boolean sponsored;
        final List<Team> teams = new ArrayList<>();
        final List<LPlayer> players = new ArrayList<>();
        final List<News> news = new ArrayList<>();
    }

    static final class Team {
        int id, money = START_MONEY, tactic = 1, lastPts, totalPts, streak;
        String name;
        League league;
        User user;
        boolean betsOn = true, cashDone, b50, b75, b100, b3, b5, bAll, workedOut;
        final Set<String> bought = new HashSet<>();
    }

    /** A pool player inside one league (id_jugador_liga); team null = free agent. */
    static final class LPlayer {
        int id, slot, salePrice, clause, workouts;
        Base base;
        League league;
        Team team, clausePayer;
        boolean starter, onSale, clausulable = true;
        Date saleDate;
    }

    static final class Offer {
        int id, value;
        LPlayer player;
        Team bidder, seller;
        Date date, expires;
        String status = PENDING;
    }

    static final class BetType {
        final int type, sub, factor, low, mid, high;
        final String es, en;
        final String[] texts;

        BetType(int type, int sub, int factor, int low, String es, String en, String... texts) {
            this.type = type;
            this.sub = sub;
            this.factor = factor;
            this.low = low;
            this.mid = low * 2;
            this.high = low * 3;
            this.es = es;
            this.en = en;
            this.texts = texts.length == 3 ? texts : new String[3];     // option texts: handicap only
        }
    }

    static final class Bet {
        int id, stake, earnings;
        BetType kind;
        String option, status;
        Date date;
        Team team, rival, winner;
        Base base;
        LPlayer mine, theirs;
    }

    /** A news item; title and text in Spanish and English (tr = {titleEs, titleEn, textEs, textEn}). */
    static final class News {
        final int id, type;
        Date date = new Date();
        final String author;
        final String[] tr;

        News(int id, int type, String author, String[] tr) {
            this.id = id;
            this.type = type;
            this.author = author;
            this.tr = tr;
        }
    }

    static final class Msg {
        final Team from, to;
        final String text;
        final Date date = new Date();
        boolean read;

        Msg(Team from, Team to, String text) {
            this.from = from;
            this.to = to;
            this.text = text;
        }
    }

    private static final String[][] CLUBS = {{"Harbor City", "Gulls"}, {"Red Mesa", "Coyotes"},
        {"Lakeport", "Herons"}, {"Iron Valley", "Forge"}, {"Pine Ridge", "Elks"}, {"Sunhaven", "Flares"},
        {"Granite Bay", "Rams"}, {"Cedar Falls", "Owls"}, {"Silverton", "Miners"}, {"Westbrook", "Tide"},
        {"Northgate", "Wolves"}, {"Copper Hills", "Vipers"}, {"Crescent City", "Moons"},
        {"Stonebridge", "Titans"}, {"Maple Grove", "Jackets"}, {"Dune Coast", "Scorpions"},
        {"Eastfield", "Bison"}, {"Frost Harbor", "Polars"}, {"Oakmont", "Rangers"}, {"Bluewater", "Marlins"}};
    private static final String[] FIRST = {"Marcus", "Tyrell", "Jalen", "Devin", "Andre", "Isaiah",
        "Malik", "Cole", "Darius", "Trey", "Xavier", "Jordan", "Caleb", "Quentin", "Reggie", "Dante",
        "Elijah", "Miles", "Terrence", "Zach", "Lamar", "Owen", "Rashad", "Victor"};
    private static final String[] LAST = {"Holloway", "Brantley", "Okafor", "Whitfield", "Castellano",
        "Pruitt", "Ashby", "Delgado", "Merriweather", "Stroud", "Kincaid", "Osei", "Vance", "Lockhart",
        "Fenwick", "Burrell", "Achebe", "Tillman", "Radcliffe", "Dunmore", "Sorensen", "Galloway",
        "Marchetti", "Quarles"};

    final List<User> users = new ArrayList<>();
    final List<League> leagues = new ArrayList<>();
    final List<Base> pool = new ArrayList<>();
    final List<Offer> offers = new ArrayList<>();
    final List<Bet> bets = new ArrayList<>();
    final List<Msg> msgs = new ArrayList<>();
    final List<BetType> betTypes = new ArrayList<>();
    final Set<String> orders = new HashSet<>();
    int day;
    private int seq = 100;                        // ids of everything but pool players; never 1
    private final Random rnd = new Random(3);
    private final Random dayRnd = new Random(11);

    Store() {
        Set<String> names = new HashSet<>();
        for (int c = 0; c < CLUBS.length; c++) {
            for (int k = 0; k < 12; k++) {
                Base b = new Base();
                b.id = pool.size() + 1;
                b.club = c;
                do {
                    b.name = FIRST[rnd.nextInt(FIRST.length)] + " " + LAST[rnd.nextInt(LAST.length)];
                } while (!names.add(b.name));
                b.pos = k < 6 ? "EXT" : "INT";
                b.quality = 1 + rnd.nextInt(12);
                b.value = round10k(250_000 + b.quality * b.quality * 30_000);
                b.avgVal = round1(b.quality * 2 + rnd.nextFloat() * 4 - 2);
                b.points = round1(b.quality * 1.5 + rnd.nextFloat() * 3);
                b.assists = round1(b.quality * (k < 6 ? 0.6 : 0.2) + rnd.nextFloat());
                b.rebounds = round1(b.quality * (k < 6 ? 0.3 : 0.8) + rnd.nextFloat() * 2);
                b.lastVal = (int) Math.round(b.avgVal + rnd.nextGaussian() * 5);
                b.games = 10;
                b.fit = rnd.nextInt(3) - 1;
                b.twitter = b.id % 4 == 0 ? "@" + b.name.replace(" ", "").toLowerCase() : "";
                pool.add(b);
            }
        }
        betTypes.add(new BetType(1, 1, 3, 50_000, "Mi equipo gana la jornada", "My team wins the day"));
        betTypes.add(new BetType(1, 2, 2, 25_000, "Mi equipo entre los 3 mejores de la jornada",
                "My team in the day's top 3"));
        betTypes.add(new BetType(2, 1, 2, 25_000, "El jugador pasa de 20 de valoración",
                "The player scores a valuation over 20"));
        betTypes.add(new BetType(2, 2, 10, 25_000, "El jugador es el MVP de la jornada",
                "The player is the day's MVP"));
        betTypes.add(new BetType(3, 1, 2, 25_000, "Mi equipo gana al rival", "My team beats the rival"));
        betTypes.add(new BetType(3, 2, 2, 50_000, "Mi equipo gana al rival con hándicap",
                "My team beats the rival with a handicap", "4.5", "9.5", "14.5"));
        betTypes.add(new BetType(4, 1, 2, 25_000, "Mi jugador supera al jugador rival",
                "My player beats the rival player"));
        League s = newLeague("Liga Patrocinada Courtside", "");
        s.sponsored = true;
        s.desc = new String[] {"Liga oficial patrocinada por Courtside Sports: el mejor de la temporada gana "
                + "una camiseta firmada.", "Official league sponsored by Courtside Sports: the season's best "
                + "manager wins a signed jersey."};
        s.link = "https://www.courtgame.example/patrocinio";
    }

    int id() {
        return ++seq;
    }

    static int round10k(double v) {
        return (int) Math.round(v / 10_000) * 10_000;
    }

    static float round1(double v) {
        return Math.round(v * 10) / 10f;
    }

    String clubName(int c) {
        return CLUBS[c][0] + " " + CLUBS[c][1];
    }

    /** Schedule: on each day the clubs meet in pairs (c meets 2*day+1-c, modulo the number of clubs). */
    int opponent(int c) {
        return Math.floorMod(2 * day + 1 - c, CLUBS.length);
    }

    boolean home(int c) {
        return (c < opponent(c)) == (day % 2 == 0);
    }

    /** Next market close: today or tomorrow at 20:00 (server time zone). */
    Date marketClose() {
        LocalDateTime now = LocalDateTime.now(), close = now.toLocalDate().atTime(20, 0);
        return Date.from((close.isAfter(now) ? close : close.plusDays(1)).atZone(ZoneId.systemDefault()).toInstant());
    }

    // ---- look-ups -------------------------------------------------------------------------------

    User userByToken(String token) {
        return users.stream().filter(u -> u.token.equals(token)).findFirst().orElse(null);
    }

    User userByNick(String nick) {
        return users.stream().filter(u -> u.nick.equalsIgnoreCase(nick.trim())).findFirst().orElse(null);
    }

    User userByEmail(String email) {
        return users.stream().filter(u -> email.trim().equalsIgnoreCase(u.email)).findFirst().orElse(null);
    }

    League league(int id) {
        return leagues.stream().filter(l -> l.id == id).findFirst().orElse(null);
    }

    Team team(int id) {
        return leagues.stream().flatMap(l -> l.teams.stream()).filter(t -> t.id == id).findFirst().orElse(null);
    }

    Team teamOf(League l, User u) {
        return l.teams.stream().filter(t -> t.user == u).findFirst().orElse(null);
    }

    LPlayer player(int id) {
        return leagues.stream().flatMap(l -> l.players.stream()).filter(p -> p.id == id).findFirst().orElse(null);
    }

    Base base(int id) {
        return id >= 1 && id <= pool.size() ? pool.get(id - 1) : null;
    }

    Offer offer(int id) {
        return offers.stream().filter(o -> o.id == id).findFirst().orElse(null);
    }

    Bet bet(int id) {
        return bets.stream().filter(b -> b.id == id).findFirst().orElse(null);
    }

    List<LPlayer> roster(Team t) {
        return t.league.players.stream().filter(p -> p.team == t).collect(Collectors.toList());
    }

    // ---- changes --------------------------------------------------------------------------------

    User newUser(String nick, String email, String pass) {
        User u = new User();
        u.id = id();
        u.nick = nick;
        u.email = email;
        u.pass = pass;
        u.token = Long.toHexString(rnd.nextLong() | Long.MIN_VALUE) + u.id;
        users.add(u);
        return u;
    }

    League newLeague(String name, String pass) {
        League l = new League();
        l.id = id();
        l.name = name;
        l.pass = pass;
        for (Base b : pool) {
            LPlayer p = new LPlayer();
            p.id = id();
            p.base = b;
            p.league = l;
            p.clause = b.value * 2;
            l.players.add(p);
        }
        refreshMarket(l);
        news(l, 5, "Court Game", "Nueva liga", "New league", "Se ha creado la liga " + name + ". ¡Suerte a todos!",
                "The league " + name + " has been created. Good luck, everyone!");
        leagues.add(l);
        return l;
    }

    /** A new team: starting budget and a roster of 5 guards and 5 forwards/centres, 5 of them starting. */
    Team newTeam(League l, User u, String name) {
        Team t = new Team();
        t.id = id();
        t.league = l;
        t.user = u;
        t.name = name;
        List<LPlayer> free = l.players.stream().filter(p -> p.team == null && !p.onSale).collect(Collectors.toList());
        Collections.shuffle(free, rnd);
        for (String pos : new String[] {"EXT", "INT"}) {       // starters: guards in slots 1-3, others in 4-5
            List<LPlayer> five = free.stream().filter(p -> p.base.pos.equals(pos)).limit(5)
                    .collect(Collectors.toList());
            for (int k = 0; k < five.size(); k++) {
                LPlayer p = five.get(k);
                moveTo(p, t);
                p.starter = k < (pos.equals("EXT") ? 3 : 2);
                p.slot = p.starter ? k + (pos.equals("EXT") ? 1 : 4) : 0;
            }
        }
        l.teams.add(t);
        return t;
    }

    /** Puts the player in team t (null = free agent), off the market, with a fresh clause. */
    void moveTo(LPlayer p, Team t) {
        if (p.clausePayer != null) {
            p.clausePayer.money += p.clause;      // a paid clause that never took effect is refunded
        }
        p.team = t;
        p.starter = false;
        p.slot = 0;
        p.onSale = false;
        p.salePrice = 0;
        p.saleDate = null;
        p.clausulable = true;
        p.clausePayer = null;
        p.clause = p.base.value * 2;
        closeOffers(p, REJECTED);
    }

    void closeOffers(LPlayer p, String status) {
        offers.stream().filter(o -> o.player == p && o.status.equals(PENDING)).forEach(o -> o.status = status);
    }

    void putOnSale(LPlayer p, int price) {
        p.onSale = true;
        p.salePrice = price;
        p.saleDate = new Date();
    }

    /** Takes free agents off the market and puts MARKET_SIZE other free agents on sale. */
    void refreshMarket(League l) {
        List<LPlayer> free = l.players.stream().filter(p -> p.team == null).collect(Collectors.toList());
        free.forEach(p -> p.onSale = false);
        Collections.shuffle(free, rnd);
        for (int k = 0; k < MARKET_SIZE && k < free.size(); k++) {
            putOnSale(free.get(k), free.get(k).base.value);
        }
    }

    void news(League l, int type, String author, String... tr) {
        l.news.add(new News(id(), type, author, tr));
    }

    static String[] money(int v) {
        return new String[] {String.format(java.util.Locale.GERMANY, "%,d €", v),
            String.format(java.util.Locale.US, "%,d €", v)};
    }

    /** Moves the player to the buyer, who pays the seller (null seller = free agent, nobody is paid). */
    void transfer(LPlayer p, Team buyer, int price, int newsType) {
        Team seller = p.team;
        buyer.money -= price;
        if (seller != null) {
            seller.money += price;
        }
        moveTo(p, buyer);
        String[] m = money(price);
        String from = seller == null ? "" : " (" + seller.name + ")";
        news(p.league, newsType, buyer.user.nick, "Fichaje", "Signing",
                buyer.name + " ficha a " + p.base.name + from + " por " + m[0],
                buyer.name + " signs " + p.base.name + from + " for " + m[1]);
    }

    /** A paid clause takes effect: the owner gets the clause money and the payer the player. */
    void completeClause(LPlayer p) {
        Team payer = p.clausePayer;
        p.clausePayer = null;
        payer.money += p.clause;                  // paid when the clause was paid; transfer() charges it
        transfer(p, payer, p.clause, 6);
    }

    // ---- game day -------------------------------------------------------------------------------

    /** Plays a game day: valuations, team points, badges, bets, clauses, free-agent offers, market. */
    void playDay() {
        day++;
        for (Base b : pool) {
            b.fit = dayRnd.nextInt(3) - 1;
            if (dayRnd.nextInt(100) < 8) {
                b.lastVal = -50;
                continue;
            }
            b.lastVal = (int) Math.round(b.quality * 2 + b.fit * 2 + dayRnd.nextGaussian() * 6);
            b.games++;
            b.avgVal = round1(b.avgVal + (b.lastVal - b.avgVal) / b.games);
            b.value = Math.max(100_000, round10k(b.value + (b.lastVal - b.avgVal) * 10_000));
        }
        for (League l : leagues) {
            int best = Integer.MIN_VALUE;
            for (Team t : l.teams) {
                t.lastPts = 0;
                boolean all = true;
                for (LPlayer p : roster(t)) {
                    if (p.starter) {
                        t.lastPts += Math.max(0, p.base.lastVal);
                        all &= p.base.lastVal >= 10;
                    }
                }
                t.totalPts += t.lastPts;
                t.workedOut = false;
                t.bAll |= all;
                best = Math.max(best, t.lastPts);
            }
            for (Team t : l.teams) {
                t.streak = t.lastPts == best ? t.streak + 1 : 0;
                t.b50 |= t.lastPts >= 50;
                t.b75 |= t.lastPts >= 75;
                t.b100 |= t.lastPts >= 100;
                t.b3 |= t.streak >= 3;
                t.b5 |= t.streak >= 5;
            }
        }
        int mvp = pool.stream().mapToInt(b -> b.lastVal).max().orElse(0);
        bets.forEach(b -> settle(b, mvp));
        for (League l : leagues) {
            for (LPlayer p : l.players) {
                if (p.clausePayer != null) {
                    completeClause(p);
                }
            }
            for (LPlayer p : l.players) {            // a free agent goes to the highest affordable offer
                Offer top = offers.stream().filter(o -> o.player == p && p.team == null && o.status.equals(PENDING)
                        && o.bidder.money >= o.value).max(Comparator.comparingInt(o -> o.value)).orElse(null);
                if (top != null) {
                    top.status = ACCEPTED;
                    transfer(p, top.bidder, top.value, 0);
                }
                closeOffers(p, p.team == null ? REJECTED : EXPIRED);
            }
            refreshMarket(l);
        }
    }

    private void settle(Bet b, int mvp) {
        if (b.status.equals(PENDING)) {
            b.status = CANCELLED;                 // a challenge nobody answered before the day
            return;
        }
        if (!b.status.equals(ACCEPTED)) {
            return;
        }
        int code = b.kind.type * 10 + b.kind.sub;
        boolean won = false;
        if (code == 11 || code == 12) {
            long better = b.team.league.teams.stream().filter(t -> t.lastPts > b.team.lastPts).count();
            won = better < (code == 11 ? 1 : 3);
        } else if (code == 21 || code == 22) {
            won = code == 21 ? b.base.lastVal > 20 : b.base.lastVal == mvp;
        } else {
            double diff = code == 41 ? b.mine.base.lastVal - b.theirs.base.lastVal : b.team.lastPts - b.rival.lastPts;
            double handicap = b.option == null ? 0 : Double.parseDouble(b.option);
            b.winner = diff > handicap ? b.team : b.rival;
        }
        if (b.kind.type >= 3) {
            b.earnings = b.stake * b.kind.factor;
            b.winner.money += b.earnings;
            b.status = WON;                       // shown per team: see GameServer.betJson
        } else {
            b.status = won ? WON : LOST;
            b.winner = won ? b.team : null;
            b.earnings = won ? b.stake * b.kind.factor : 0;
            b.team.money += b.earnings;
        }
    }
}
