/*
 * Comparator over File objects that forwards to one of two static comparisons in
 * CrashlyticsReportPersistence, chosen by kind: 0 selects d and any other value selects c.
 */
package app.report;

import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence;

import java.io.File;
import java.util.Comparator;

public final class FileComparator implements Comparator {
    // 0 使用 d 比較，其餘使用 c 比較
    public final int kind;

    public FileComparator(int kind) {
        super();
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        int kind = this.kind;
        // Non-File arguments throw ClassCastException here.
        File firstFile = (File)first;
        File secondFile = (File)second;
        switch(kind) {
            case 0: {
                return CrashlyticsReportPersistence.d(firstFile, secondFile);
            }
            default: {
                return CrashlyticsReportPersistence.c(firstFile, secondFile);
            }
        }
    }
}
