/*
 * Gson target for a league's rivals, read from the "clasificacion" list. The list is null if the
 * key is missing.
 */
package com.tallator.tbm.service.league;

import com.google.gson.annotations.SerializedName;
import com.tallator.tbm.data.ClassificationItem;

import java.util.List;

public class GetRivalsResponse {

    @SerializedName("clasificacion")
    private List<ClassificationItem> rivals;

    public List<ClassificationItem> getRivals() {
        return rivals;
    }
}
