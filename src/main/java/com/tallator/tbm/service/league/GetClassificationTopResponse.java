/*
 * Gson target for a top classification reply. It carries the "clasificacion" list of items and a
 * separate "ranking" entry for the user's own position.
 */
package com.tallator.tbm.service.league;

import com.google.gson.annotations.SerializedName;
import com.tallator.tbm.data.ClassificationItem;
import com.tallator.tbm.data.ClassificationMyPositionItem;

import java.util.List;

public class GetClassificationTopResponse {

    /**
     * Parsed as a single object, not a list, so the reply must send one entry here.
     */
    @SerializedName("ranking")
    private ClassificationMyPositionItem myPositionItem;

    @SerializedName("clasificacion")
    private List<ClassificationItem> classificationTop;

    public List<ClassificationItem> getClassificationTop() {
        return classificationTop;
    }

    public ClassificationMyPositionItem getMyPositionItem() {
        return myPositionItem;
    }
}
