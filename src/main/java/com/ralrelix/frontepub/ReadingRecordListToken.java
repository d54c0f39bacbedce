/*
 * Captures the generic type List of ReadingRecord so Gson can deserialize lists.
 */
package com.ralrelix.frontepub;

import com.ralrelix.domain.ReadingRecord;

import java.util.List;

class ReadingRecordListToken extends com.google.gson.reflect.TypeToken<List<ReadingRecord>> {
    public ReadingRecordListToken() {
    }
}
