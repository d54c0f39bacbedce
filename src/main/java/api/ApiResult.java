package api;

import java.util.List;

/**
 * The library directory as read by parser.EntranceParser: library types (SessionInfo), areas
 * (TextTriplet) and entrances (DrmContent). code is the HTTP status that EntranceLoader sets.
 */
public final class ApiResult {
    public final int kind;
    public int code;
    public List libTypes;
    public List areas;
    public List entrances;

    public ApiResult(int kind) {
        this.kind = kind;
    }
}
