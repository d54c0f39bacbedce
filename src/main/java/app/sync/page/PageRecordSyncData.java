package app.sync.page;

/**
 * One page record as the cloud returns it: the page (spineId), its progress and
 * its reading times, the JSON text of {start, end} pairs that the push sends.
 */
public class PageRecordSyncData extends AbstractSyncData {
    private String spineId;
    private double progress;
    private String times;

    public String getSpineId() {
        return spineId;
    }

    public void setSpineId(String spineId) {
        this.spineId = spineId;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }
}
