/*
 * Gson target for a reply whose "clasificacion" list holds the last day's classification items.
 * The list is null if the key is missing.
 */
package com.tallator.tbm.service.league;

import com.google.gson.annotations.SerializedName;
import com.tallator.tbm.data.ClassificationItem;

import java.util.List;

public class GetClassificationLastDayResponse {

    @SerializedName("clasificacion")
    private List<ClassificationItem> classificationLastDay;

    public List<ClassificationItem> getClassificationLastDay() {
        return classificationLastDay;
    }
}
