package com.ralrelix.frontepub;

import com.ralrelix.domain.ReadingRecord;

import java.util.List;

/**
 * Fixes List<ReadingRecord> as the superclass type argument, which Java keeps for reflection
 * despite erasure.
 */
class ReadingRecordListToken extends i0.a_2<List<ReadingRecord>> {
    public ReadingRecordListToken() {
    }
}
