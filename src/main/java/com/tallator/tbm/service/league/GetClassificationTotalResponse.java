/*
 * Gson target for the overall classification, read from the "clasificacion" list. The list is null
 * if the key is missing.
 */
package com.tallator.tbm.service.league;

import com.google.gson.annotations.SerializedName;
import com.tallator.tbm.data.ClassificationItem;

import java.util.List;

public class GetClassificationTotalResponse {

    @SerializedName("clasificacion")
    private List<ClassificationItem> classificationTotal;

    public List<ClassificationItem> getClassificationTotal() {
        return classificationTotal;
    }
}
