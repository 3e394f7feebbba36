/*
 * Holds the logged-in session as a process-wide singleton: user, token, leagues with the currently
 * selected league, players, favourite players, status and an enabled flag. getInstance creates the
 * instance lazily, with initInstance rechecking under the class lock. copyFrom loads another
 * SessionData into that singleton only when it carries both a token and a user, and null lists or
 * a null league do not overwrite current values. findPlayer, findLeague and removePlayer scan
 * their lists linearly by id.
 */
package com.tallator.tbm;

import com.tallator.tbm.data.League;
import com.tallator.tbm.data.Player;
import com.tallator.tbm.data.User;

import java.util.ArrayList;
import java.util.List;

public class SessionData
{
    private User user;
    private String token;
    private List<League> leagues = new ArrayList<>();
    private League league;
    /**
     * Starts null, so findPlayer needs setPlayers to have run first; removePlayer tolerates null.
     */
    private List<Player> players;
    /**
     * Marked transient so serializers that honour the modifier skip it; unlike players it starts
     * as an empty list.
     */
    private transient List<Player> favoritePlayers = new ArrayList<>();
    private int status;
    private boolean enabled;

    private static SessionData instance = null;

    /**
     * The unlocked check avoids synchronizing on every call; initInstance checks again under the
     * lock so two racing first callers still get one object.
     */
    public static SessionData getInstance()
    {
        if (instance == null)
            initInstance();
        return instance;
    }

    private static synchronized void initInstance()
    {
        if (instance == null)
            instance = new SessionData();
    }

    public void setStatus(int status)
    {
        this.status = status;

    }

    /**
     * Writes to the static instance rather than this, so the singleton must already exist; lists
     * and the league are stored by reference, not copied.
     */
    public void copyFrom(SessionData sourceData)
    {
        // Without both token and user nothing is copied, so an incomplete source leaves the
        // current session as it was.
        if (sourceData.getToken()!=null && sourceData.getUser()!=null)
        {
            instance.setUser(sourceData.getUser());

            List<League> l = sourceData.getLeagues();
            if (l!=null)
                instance.setLeagues(l);

            League c = sourceData.getLeague();
            if (c!=null)
                instance.setLeague(c);

            List<Player> p = sourceData.getPlayers();
            if (p!=null)
                instance.setPlayers(p);

            instance.setToken(sourceData.getToken());
            instance.setStatus(sourceData.getStatus());
            instance.setEnabled(sourceData.isEnabled());
        }
    }

    public void setLeague(League league)
    {
        this.league = league;
    }

    /**
     * Removes only the first player with a matching id; with no match, or a null list, nothing
     * changes.
     */
    public void removePlayer(Player p)
    {
        if (players!=null)
        {
            for (int i = 0; i < players.size(); i++)
            {
                Player x = players.get(i);
                if (x.getPlayerId() == p.getPlayerId())
                {
                    players.remove(i);
                    break;
                }
            }
        }
    }

    public void setUser(User user)
    {
        this.user = user;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    public void setLeagues(List<League> leagues)
    {
        this.leagues = leagues;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    /**
     * Returns the first player with this id, or null if none matches.
     */
    public Player findPlayer(int id)
    {
        for (int i=0; i<players.size(); i++)
        {
            Player x = players.get(i);
            if (x.getPlayerId()==id)
                return x;
        }
        return null;
    }

    public User getUser()
    {
        return user;
    }

    public void setPlayers(List<Player> players)
    {
        this.players = players;
    }

    /**
     * leagues starts as an empty list, so before any setLeagues this returns null.
     */
    public League findLeague(int id)
    {
        for (int i=0; i<leagues.size(); i++)
        {
            League x = leagues.get(i);
            if (x.getLeagueId()==id)
                return x;
        }
        return null;
    }

    public List<League> getLeagues()
    {
        return leagues;
    }

    public void setFavoritePlayers(List<Player> favoritePlayers)
    {
        this.favoritePlayers = favoritePlayers;
    }

    public League getLeague()
    {
        return league;
    }

    public List<Player> getPlayers()
    {
        return players;
    }

    public List<Player> getFavoritePlayers() {
        return favoritePlayers;
    }

    public String getToken()
    {
        return token;
    }

    public int getStatus()
    {
        return status;
    }

    public boolean isEnabled()
    {
        return enabled;
    }
}
