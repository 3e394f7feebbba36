/*
 * Holds one news entry decoded from JSON and supplies display fallbacks: a missing title is
 * replaced by a localized label chosen by the numeric type, a missing user by "--" and a missing
 * date by the current time. The comparator orders items newest first through getDate, so sorting
 * also fills in any missing dates.
 */
package com.tallator.tbm.data;

import com.google.gson.annotations.SerializedName;
import com.tallator.tbm.MyApplication;
import com.tallator.tbm.R;

import java.util.Comparator;
import java.util.Date;

public class NewsItem {
    /**
     * Values of the type field, 0 to 6; each has one matching string resource in getTypeString.
     */
    public static final int TYPE_TRADE = 0;
    public static final int TYPE_FIRED = 1;
    public static final int TYPE_BADGE_TEAM = 2;
    public static final int TYPE_BADGE_PLAYER = 3;
    public static final int TYPE_MESSAGE = 4;
    public static final int TYPE_ADMIN = 5;
    public static final int TYPE_CLAUSE = 6;

    @SerializedName("titulo")
    private String title;
    /**
     * Defaults to the empty string, which stays when the JSON has no text key.
     */
    @SerializedName("texto_noticia")
    private String message = "";
    @SerializedName("tipo_noticia")
    private int type;
    @SerializedName("fecha")
    private Date date;
    @SerializedName("usuario_noticia")
    private String user;
    @SerializedName("id_noticia")
    private int newsId;

    // Newest first
    public static Comparator<Object> comparatorDate = new Comparator<Object>() {
        @Override
        public int compare(Object lhs, Object rhs) {
            int result = 0;

            if (lhs != rhs &&
                    lhs instanceof NewsItem &&
                    rhs instanceof NewsItem) {
                NewsItem lhsNews = (NewsItem) lhs;
                NewsItem rhsNews = (NewsItem) rhs;

                Date lhsDate = lhsNews.getDate();
                Date rhsDate = rhsNews.getDate();

                // Dates go through getDate, so an item without a date counts as now and has its
                // field set as a side effect. An item from Monday compared with one from Tuesday
                // gives 1, which places Tuesday's item first.
                if (lhsDate.before(rhsDate)) {
                    result = 1;
                } else if (lhsDate.after(rhsDate)) {
                    result = -1;
                }
            }
            return result;
        }
    };

    /**
     * Resolves the type to its resource string; a type outside 0 to 6 matches no case and yields
     * the empty string.
     */
    private String getTypeString() {
        String s = "";
        switch (type) {
            case NewsItem.TYPE_TRADE:
                s = MyApplication.getAppContext().getString(R.string.NEWS_TYPE_TRADE);
                break;
            case NewsItem.TYPE_FIRED:
                s = MyApplication.getAppContext().getString(R.string.NEWS_TYPE_FIRED);
                break;
            case NewsItem.TYPE_BADGE_TEAM:
                s = MyApplication.getAppContext().getString(R.string.NEWS_TYPE_BADGE_TEAM);
                break;
            case NewsItem.TYPE_BADGE_PLAYER:
                s = MyApplication.getAppContext().getString(R.string.NEWS_TYPE_BADGE_PLAYER);
                break;
            case NewsItem.TYPE_MESSAGE:
                s = MyApplication.getAppContext().getString(R.string.NEWS_TYPE_MESSAGE);
                break;
            case NewsItem.TYPE_ADMIN:
                s = MyApplication.getAppContext().getString(R.string.NEWS_TYPE_ADMIN);
                break;
            case NewsItem.TYPE_CLAUSE:
                s = MyApplication.getAppContext().getString(R.string.NEWS_TYPE_CLAUSE);
                break;
        }
        return s;
    }

    public Date getDate() {
        if (date == null) {
            date = new Date();
        }
        return date;
    }

    public String getMessage() {
        return message;
    }

    public int getNewsId() {
        return newsId;
    }

    /**
     * When the title is null or empty, the type label is stored in the field, so it is resolved
     * once; if the type is unknown, the stored title stays empty and is looked up again on the
     * next call.
     */
    public String getTitle() {
        if (title == null || title.isEmpty()) {
            title = getTypeString();
        }
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUser() {
        if (user == null || user.isEmpty()) {
            user = "--";
        }
        return user;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNewsId(int newsId) {
        this.newsId = newsId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
