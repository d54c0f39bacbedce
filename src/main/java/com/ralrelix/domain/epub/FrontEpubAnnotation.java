/*
 * Sync-tracked record tying one annotations string to an asset serial ID and a spine ID, with its
 * own serial ID; each field has only a plain getter and setter.
 */
package com.ralrelix.domain.epub;

import com.ralrelix.domain.SyncRecord;

public class FrontEpubAnnotation extends SyncRecord {
    private String annotationSerialId;
    /**
     * Held as one string; this class neither parses it nor splits it into separate notes.
     */
    private String annotations;
    private String assetSerialId;
    private String spineId;

    public String getAnnotationSerialId() {

        return annotationSerialId;
    }

    public void setAnnotationSerialId(String annotationSerialId) {

        this.annotationSerialId = annotationSerialId;
    }

    public String getAnnotations() {

        return annotations;
    }

    public void setAnnotations(String annotations) {

        this.annotations = annotations;
    }

    public String getAssetSerialId() {

        return assetSerialId;
    }

    public void setAssetSerialId(String assetSerialId) {

        this.assetSerialId = assetSerialId;
    }

    public String getSpineId() {

        return spineId;
    }

    public void setSpineId(String spineId) {

        this.spineId = spineId;
    }
}
