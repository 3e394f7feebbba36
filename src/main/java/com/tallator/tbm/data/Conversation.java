/*
 * Holds a conversation summary decoded from JSON and formats the time of its last message for a
 * list: messages from today show only hour and minute, older ones the date.
 */
package com.tallator.tbm.data;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Conversation {
    private final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    private final static SimpleDateFormat HOUR_FORMAT = new SimpleDateFormat("HH:mm", Locale.getDefault());
    
    @SerializedName("fecha_ultimo_mensaje")
    private Date lastMessageDate;
    @SerializedName("leida")
    private boolean read;
    @SerializedName("equipo")
    private Team team;
    @SerializedName("usuario")
    private String user;

    /**
     * Same day means equal day of month, month and year, each read in the Calendar's default time
     * zone; 23:59 yesterday and 00:01 today differ in day, so the older one is shown as a date.
     */
    private boolean messageIsFromToday(Calendar messageDate, Calendar todayDate) {
        return messageDate.get(Calendar.DAY_OF_MONTH) == todayDate.get(Calendar.DAY_OF_MONTH) &&
                messageDate.get(Calendar.MONTH) == todayDate.get(Calendar.MONTH) &&
                messageDate.get(Calendar.YEAR) == todayDate.get(Calendar.YEAR);
    }

    /**
     * A null date is replaced by the current time and kept, so the first call fixes it and later
     * calls return the same instant.
     */
    public Date getLastMessageDate() {
        if (lastMessageDate == null) {
            lastMessageDate = new Date();
        }
        return lastMessageDate;
    }

    /**
     * Reads the field directly, not through getLastMessageDate: a null date gives "-" unless
     * getLastMessageDate already stored the current time. A message at 09:05 today gives "09:05";
     * one from an earlier day gives its day, month and year.
     */
    public String getLastMessageDateFormatted() {
        String formattedDate = "-";
        if (lastMessageDate != null) {
            Calendar messageDate = Calendar.getInstance();
            messageDate.setTime(lastMessageDate);
            
            Calendar todayDate = Calendar.getInstance();
            todayDate.setTime(new Date());

            if (messageIsFromToday(messageDate, todayDate)) {
                formattedDate = HOUR_FORMAT.format(lastMessageDate);
            } else {
                formattedDate = DATE_FORMAT.format(lastMessageDate);
            }
        }
        return formattedDate;
    }

    public Team getTeam() {
        return team;
    }

    public String getUser() {
        if (user == null) {
            user = "";
        }
        return user;
    }

    public boolean isRead() {
        return read;
    }

    public void setLastMessageDate(Date lastMessageDate) {
        this.lastMessageDate = lastMessageDate;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
