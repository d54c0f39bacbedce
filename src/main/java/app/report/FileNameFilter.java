/*
 * FilenameFilter that forwards each check to one of two static methods in
 * CrashlyticsReportPersistence, chosen by kind: 0 selects a and any other value selects b.
 */
package app.report;

import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence;

import java.io.File;
import java.io.FilenameFilter;

public final class FileNameFilter implements FilenameFilter {
    // 0 使用 a 過濾，其餘使用 b 過濾
    public final int kind;

    public FileNameFilter(int kind) {
        this.kind = kind;
    }

    @Override // java.io.FilenameFilter
    public final boolean accept(File dir, String name) {
        // kind is fixed at construction, so every call on one instance uses the same method.
        switch(this.kind) {
            case 0: {
                return CrashlyticsReportPersistence.a(dir, name);
            }
            default: {
                return CrashlyticsReportPersistence.b(dir, name);
            }
        }
    }
}
