package app.reading;

import com.ralrelix.domain.PageRecordResult;

/**
 * ReadingTracker 에서 동기화 완료 시점을 통지받기 위한 콜백.
 */
public interface SyncCallback {
    /**
     * @param pageRecordResult 동기화 결과, 동기화할 대상이 없으면 null
     */
    void onSynced(PageRecordResult pageRecordResult);
}
