package com.ralrelix.frontepub;

public class FlipItemDataObj {
    private float position;
    private String spineId;
    /**
     * spineId and spineIndex are stored separately, so nothing keeps them pointing at the same
     * entry.
     */
    private int spineIndex;
    private String type;

    public float getPosition() {
        return position;
    }

    public String getSpineId() {
        return spineId;
    }

    public int getSpineIndex() {
        return spineIndex;
    }

    public String getType() {
        return type;
    }

    public void setPosition(float position) {
        this.position = position;
    }

    public void setSpineId(String spineId) {
        this.spineId = spineId;
    }

    public void setSpineIndex(int spineIndex) {
        this.spineIndex = spineIndex;
    }

    public void setType(String type) {
        this.type = type;
    }
}
