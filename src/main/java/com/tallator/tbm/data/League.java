/*
 * Holds a league as decoded from JSON, with the user's own team and a list of rival classification
 * rows. It checks whether the user already belongs to it by looking up its id among the leagues
 * kept in SessionData. Because it implements Serializable, every object stored in its fields, Team
 * and ClassificationItem included, must be serializable for serialization to succeed.
 */
package com.tallator.tbm.data;

import com.google.gson.annotations.SerializedName;
import com.tallator.tbm.SessionData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class League implements Serializable {
    public static final int MAX_NUMBER_OF_TEAMS = 15;

    @SerializedName("id_liga")
    private int leagueId;
    @SerializedName("nombre_liga")
    private String name;
    @SerializedName("descripcion")
    private String description;
    @SerializedName("es_patrocinada")
    private boolean isSponsored;
    @SerializedName("es_publica")
    private boolean isPublic;
    @SerializedName("enlace")
    private String moreInfoLink;
    @SerializedName("equipo")
    private Team myTeam;
    /**
     * Starts as an empty list, so a JSON object without the rivals key still yields a usable list;
     * setRivals can replace it with null.
     */
    @SerializedName("rivales")
    private List<ClassificationItem> rivals = new ArrayList<>();
    @SerializedName("num_equipos_liga")
    private int numberOfTeams;
    @SerializedName("pass_liga")
    private String pass;

    public League() {
    }

    public League(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public int getLeagueId() {
        return leagueId;
    }

    public String getMoreInfoLink() {
        return moreInfoLink;
    }

    public Team getMyTeam() {
        return myTeam;
    }

    public String getName() {
        return name;
    }

    public int getNumberOfTeams() {
        return numberOfTeams;
    }

    public String getPass() {
        return pass;
    }

    public List<ClassificationItem> getRivals() {
        return rivals;
    }

    public boolean isPublic() {
        return isPublic;
    }

    /**
     * Linear search by leagueId through the session's league list, stopping at the first match; it
     * returns false when that list is empty. Only the id is compared, so a league built from just
     * a name keeps id 0 and matches only a stored league whose id is also 0.
     */
    public boolean isRegistered() {
        boolean isRegistered = false;
        for (int i = 0; i < SessionData.getInstance().getLeagues().size(); i++) {
            League league = SessionData.getInstance().getLeagues().get(i);
            if (leagueId == league.getLeagueId()) {
                isRegistered = true;
                break;
            }
        }
        return isRegistered;
    }

    public boolean isSponsored() {
        return isSponsored;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIsPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public void setIsSponsored(boolean isSponsored) {
        this.isSponsored = isSponsored;
    }

    public void setLeagueId(int leagueId) {
        this.leagueId = leagueId;
    }

    public void setMoreInfoLink(String moreInfoLink) {
        this.moreInfoLink = moreInfoLink;
    }

    public void setMyTeam(Team myTeam) {
        this.myTeam = myTeam;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumberOfTeams(int numberOfTeams) {
        this.numberOfTeams = numberOfTeams;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public void setRivals(List<ClassificationItem> rivals) {
        this.rivals = rivals;
    }
}
