/*
 * Answers term and phrase queries against an on-disk index: a RecordLookup index file maps each
 * term's encoded bytes to an offset, a data-file number and a length, and the record is then read
 * from that numbered data file. readPositions returns one term's stored positions.
 * intersectPostings loads one record per term through readBlock, walks the lists in step to find
 * positions shared by all terms, and keeps only those whose per-entry offset lists run
 * consecutively in term order. Both map the surviving positions to block numbers of a
 * caller-chosen resolution, drop adjacent repeats, and wrap them in a TaggedDelegate. Data-file
 * readers are opened once and kept in readerCache, which both read paths share, so readerCache
 * must be non-null before any lookup reaches a data file.
 */
package app.lookup;

import app.io.ByteReader;
import app.io.RandomFile;
import app.lookup2.RecordLookup;
import app.reader.data.TaggedDelegate;
import util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public final class IndexLookup {

    /**
     * Root directory; every lookup builds its folder path as baseDir/dataDir/folder.
     */
    public String baseDir;
    /**
     * Middle path segment, placed between baseDir and the folder name.
     */
    public String dataDir;
    /**
     * Raw map from the full data-file path string to an open RandomFile; this class adds entries
     * but never removes or closes them, so each distinct data file stays open for the life of this
     * object.
     */
    public HashMap readerCache;  // block-file readers by data-file path, reused

    // Copies the first count values; null when count is 0.
    public static int[] copyPrefix(int[] values, int count) {
        // Returning null rather than an empty array is what lets intersectPostings treat "no hits"
        // the same as "no result" and return null.
        if (count == 0) {
            return null;
        }
        // values must hold at least count entries; e.g. values {7, 9, 4} with count 2 gives {7,
        // 9}.
        int[] copy = new int[count];
        for (int i = 0; i < count; i++) {
            copy[i] = values[i];
        }
        return copy;
    }

    // Reads the position list stored for a single term and maps it to blocks of the given resolution.
    public TaggedDelegate readPositions(int resolution, String term, String folder, String indexName) {
        // e.g. baseDir "/d", dataDir "idx" and folder "books" give "/d/idx/books"; the index file
        // name is folderPath/indexName followed by the suffix that StringUtils.appendDecoded adds.
        String folderPath = baseDir + "/" + dataDir + "/" + folder;
        String indexFile = StringUtils.appendDecoded("9q}b", 1431,
                new StringBuilder().append(folderPath).append("/").append(indexName));
        RecordLookup reader = new RecordLookup();
        // A negative open result means the index file is unusable; no data file is touched in that
        // case.
        if (reader.open(indexFile) < 0) {
            return null;
        }

        // searchPadded fills this pair with the record's location when it finds the term.
        long[] entry = new long[2];
        byte[] termKey = null;
        try {
            termKey = term.getBytes(com.bumptech.glide.e_2.c(3, "VPC+?"));
        } catch (UnsupportedEncodingException e) {
        }

        // Any nonzero search result means the term is absent; the index file is closed before
        // returning null so its handle does not outlive the call.
        if (reader.searchPadded(termKey, entry) != 0) {
            RandomFile file = reader.state.file;
            if (file != null) {
                file.close();
            }
            return null;
        }
        // The index file is needed only for the single search, so it is closed on the success path
        // too, before the data file is read.
        RandomFile file = reader.state.file;
        if (file != null) {
            file.close();
        }

        // entry[0]: offset in the data file; entry[1]: file number (high half) and length (low half)
        long offset = entry[0];
        // e.g. entry[1] = (3L << 32) | 200 gives fileIndex 3 and length 200; the int cast keeps
        // only the low 32 bits.
        int fileIndex = (int) (entry[1] >> 32);
        int length = (int) entry[1];
        // The file number is formatted into a suffix after indexName, so one index can spread its
        // records over several numbered data files.
        String dataFile = new StringBuilder().append(folderPath).append("/").append(indexName)
                .append(String.format(com.bumptech.glide.e_2.c(5, "&#7;m$omy"), new Object[]{Integer.valueOf(fileIndex)}))
                .toString();

        RandomFile dataReader;
        // Readers are cached per data-file path and never closed here, so the cache owns them;
        // the full path string is the key.
        if (this.readerCache.containsKey(dataFile)) {
            dataReader = (RandomFile) this.readerCache.get(dataFile);
        } else {
            dataReader = new RandomFile(dataFile, com.bumptech.glide.e_2.c(5, "wd"));
            this.readerCache.put(dataFile, dataReader);
        }

        // Cached readers are shared between calls, so the seek must come directly before each
        // read; an earlier lookup may have left the file pointer anywhere.
        dataReader.seek(offset, 0);
        byte[] data = dataReader.read(length);
        int[] positions;
        // The record is a run of 4-byte ints and bytes past the last multiple of 4 are ignored,
        // e.g. 10 bytes yield 2 positions. A missing or too-short record gives an empty result
        // rather than null.
        if (data != null && data.length >= 4) {
            int count = data.length / 4;
            positions = new ByteReader(data).readInts(count);
        } else {
            positions = new int[0];
        }

        // positions -> block numbers, dropping repeats
        int blockCount = 0;
        for (int i = 0; i < positions.length; i++) {
            // This is ceil(position / resolution) - 1: with resolution 10, positions 1 to 10 map
            // to block 0 and 11 to 20 to block 1, so positions 5, 12, 18, 25 give blocks 0, 1, 1,
            // 2.
            int block = (positions[i] + resolution - 1) / resolution - 1;
            // Blocks are written back into positions in place, which works because blockCount
            // never exceeds i. Comparing with the last written block drops only adjacent repeats,
            // so ascending input is needed; the example above ends as 0, 1, 2.
            if (blockCount == 0 || block != positions[blockCount - 1]) {
                positions[blockCount] = block;
                blockCount++;
            }
        }
        // Only the first blockCount entries are meaningful; the array keeps its original length.
        return new TaggedDelegate(positions, blockCount);
    }

    // Finds the entries where all terms occur at consecutive offsets and maps them to blocks of the given resolution.
    public TaggedDelegate intersectPostings(String[] terms, String folder, String indexName, int mode, int resolution) {
        String folderPath = this.baseDir + "/" + dataDir + "/" + folder;
        String indexFile = StringUtils.appendDecoded("*lb\u007f", 4,
                new StringBuilder().append(folderPath).append("/").append(indexName));
        RecordLookup reader = new RecordLookup();
        // Returns null when the index file cannot be opened, before any term record is read.
        if (reader.open(indexFile) < 0) {
            return null;
        }

        // byte-sized offset lists, unless the mode asks for short-sized ones
        boolean byteLayout = mode == -1 || mode != -2 && mode != -3 && mode <= 256;

        PostingList[] shortLists;
        PostingList[] byteLists;
        // Short-layout record: an int count, count int positions, count bytes whose top bit
        // becomes flags[x], count shorts giving each entry's offset-list length, then that many
        // shorts for each entry in turn.
        if (!byteLayout) {
            int length = terms.length;
            shortLists = new PostingList[length];
            for (int t = 0; t < length; t++) {
                byte[] block = readBlock(reader, folderPath, indexName, terms[t]);
                // A term missing from the index discards all lists and stops the loop, so the
                // method ends with null.
                if (block == null) {
                    shortLists = null;
                    break;
                }
                PostingList posList = new PostingList();
                ByteReader br = new ByteReader(block);
                int count = br.readInt();
                posList.count = count;
                posList.positions = br.readInts(count);
                posList.flags = new byte[count];
                for (int x = 0; x < posList.count; x++) {
                    posList.flags[x] = 0;
                }
                posList.highBits = br.readBytes(posList.count);
                for (int x = 0; x < posList.count; x++) {
                    posList.flags[x] = 0;
                    // Splits off the top bit; e.g. byte 0x85 sets flags[x] to 1 and leaves 0x05 in
                    // highBits[x].
                    if ((posList.highBits[x] & 0x80) != 0) {
                        posList.flags[x] = 1;
                        posList.highBits[x] &= 0x7f;
                    }
                }
                posList.offsets = br.readShorts(posList.count);
                posList.blocks = new ArrayList<>();
                for (int x = 0; x < posList.count; x++) {
                    // In this layout offsets holds the list lengths, so entry x reads offsets[x]
                    // shorts. Entries must be read in order because the record stores them back to
                    // back.
                    short[] offsets = br.readShorts(((short[]) posList.offsets)[x]);
                    posList.blocks.add(offsets);
                }
                shortLists[t] = posList;
            }
            byteLists = null;
        } else {
            int length = terms.length;
            // Byte-layout record: an int count, count int positions, count bytes whose top bit
            // moves to highBits[x] (0x83 becomes 3 with highBits 1), count bytes of list lengths
            // stored in flags, then flags[x] bytes per entry. The roles of offsets and flags are
            // swapped relative to the short layout.
            byteLists = new PostingList[length];
            for (int t = 0; t < length; t++) {
                byte[] block = readBlock(reader, folderPath, indexName, terms[t]);
                if (block == null) {
                    byteLists = null;
                    break;
                }
                PostingList posList = new PostingList();
                ByteReader br = new ByteReader(block);
                int count = br.readInt();
                posList.count = count;
                posList.positions = br.readInts(count);
                posList.highBits = new byte[count];
                for (int x = 0; x < posList.count; x++) {
                    posList.highBits[x] = 0;
                }
                posList.offsets = br.readBytes(posList.count);
                for (int x = 0; x < posList.count; x++) {
                    posList.highBits[x] = 0;
                    byte[] values = (byte[]) posList.offsets;
                    if ((values[x] & 0x80) != 0) {
                        posList.highBits[x] = 1;
                        values[x] &= 0x7f;
                    }
                }
                posList.flags = br.readBytes(posList.count);
                posList.blocks = new ArrayList<>();
                for (int x = 0; x < posList.count; x++) {
                    byte[] offsets = br.readBytes(posList.flags[x]);
                    posList.blocks.add(offsets);
                }
                byteLists[t] = posList;
            }
            shortLists = null;
        }

        // The RecordLookup stays open while readBlock searches for every term and is closed only
        // after all records are read; the data-file readers remain in the cache.
        RandomFile file = reader.state.file;
        if (file != null) {
            file.close();
        }

        if (!byteLayout) {
            if (shortLists != null) {
                int listCount = shortLists.length;
                int[] matches;
                search:
                {
                    // A single term needs no alignment or phrase check, so all of its positions
                    // count as matches.
                    if (listCount == 1) {
                        matches = shortLists[0].positions;
                    } else {
                        // the shortest list leads the walk
                        int capacity = 100000000;
                        // 100000000 marks "no list seen"; the first list with the strictly
                        // smallest count becomes the lead, so ties go to the earlier term. e.g.
                        // counts 40, 12, 12 pick index 1.
                        int lead = 0;
                        for (int k = 0; k < listCount; k++) {
                            int size = shortLists[k].count;
                            if (size < capacity) {
                                lead = k;
                                capacity = size;
                            }
                        }
                        // If every list has at least 100000000 entries, the marker survives and
                        // matches is null. The hit buffer starts at the lead's size, capped at
                        // 100000, and grows in steps of 100000 below.
                        if (capacity != 100000000) {
                            if (capacity > 100000) {
                                capacity = 100000;
                            }
                            int[] cursors = new int[listCount];
                            int[] subCursors = new int[listCount];
                            int[] hits = new int[capacity];
                            for (int k = 0; k < listCount; k++) {
                                cursors[k] = 0;
                            }
                            // target is the smallest lead position still worth testing; it starts
                            // at the lead's first position and rises whenever another list's
                            // cursor overshoots.
                            int target = shortLists[lead].positions[cursors[lead]];
                            int hitCount = 0;
                            while (true) {
                                int leadPos = cursors[lead];
                                PostingList leadList = shortLists[lead];
                                if (leadPos >= leadList.count) {
                                    break;
                                }
                                int candidate = leadList.positions[leadPos];
                                // Lead positions below target cannot occur in every list, so they
                                // are skipped without touching the other cursors.
                                if (candidate < target) {
                                    leadPos++;
                                    cursors[lead] = leadPos;
                                    continue;
                                }
                                // result: 0 = aligned, -1 = a list ran out, otherwise the next value to reach
                                int other = 0;
                                int result;
                                while (true) {
                                    if (other >= listCount) {
                                        result = 0;
                                        break;
                                    }
                                    if (other == lead) {
                                        other++;
                                        continue;
                                    }
                                    // Cursors only move forward, so each list is scanned once
                                    // overall; this relies on ascending positions.
                                    while (true) {
                                        PostingList otherList = shortLists[other];
                                        int[] otherPositions = otherList.positions;
                                        int otherPos = cursors[other];
                                        result = otherPositions[otherPos];
                                        // Equal to the candidate gives 0; greater returns that
                                        // position as the new target. e.g. candidate 7 with
                                        // another list at 9 sets target 9, and the lead skips
                                        // every position below 9.
                                        if (result >= candidate) {
                                            if (result <= candidate) {
                                                result = 0;
                                            }
                                            break;
                                        }
                                        // Running off the end of any non-lead list means no later
                                        // candidate can be shared by all lists, so the search
                                        // stops with the hits found so far.
                                        if ((cursors[other] = otherPos + 1) >= otherList.count) {
                                            result = -1;
                                            break;
                                        }
                                    }
                                    if (result == -1) {
                                        matches = copyPrefix(hits, hitCount);
                                        break search;
                                    }
                                    if (result != 0) {
                                        target = result;
                                        break;
                                    }
                                    other++;
                                }
                                // All cursors now rest on the same position, so the entry's offset
                                // lists are compared for a phrase: list k's offset must be exactly
                                // one more than list k-1's.
                                if (result == 0) {
                                    // look for offsets that follow each other across all lists
                                    for (int k = 0; k < listCount; k++) {
                                        subCursors[k] = 0;
                                    }
                                    // List 0 is always the first term, whichever list leads;
                                    // expected, the lowest first-term offset worth trying, starts
                                    // at its first offset.
                                    short expected = ((short[]) shortLists[0].blocks.get(cursors[0]))[0];
                                    phrase:
                                    while (true) {
                                        int firstSub = subCursors[0];
                                        PostingList firstList = shortLists[0];
                                        short[] firstLengths = (short[]) firstList.offsets;
                                        int firstDoc = cursors[0];
                                        // firstLengths[firstDoc] is the first term's offset-list
                                        // length for this entry; exhausting it means there is no
                                        // phrase here.
                                        if (firstSub >= firstLengths[firstDoc]) {
                                            break;
                                        }
                                        short[] firstOffsets = (short[]) firstList.blocks.get(firstDoc);
                                        int sub = subCursors[0];
                                        short current = firstOffsets[sub];
                                        if (current < expected) {
                                            sub++;
                                            subCursors[0] = sub;
                                            continue;
                                        }
                                        int matched = 0;
                                        int k = 1;
                                        nextList:
                                        while (k < listCount) {
                                            int subK;
                                            do {
                                                short[] offsetsK = (short[]) shortLists[k].blocks.get(cursors[k]);
                                                subK = subCursors[k];
                                                short value = offsetsK[subK];
                                                if (value > current) {
                                                    if (value == current + 1) {
                                                        current = value;
                                                        // matched turns 1 only at k == 1 and is cleared by
                                                        // any later break in the chain, so a hit needs every
                                                        // term consecutive.
                                                        matched = k == 1 ? 1 : matched;
                                                    } else {
                                                        expected = (short) (value - k);
                                                        matched = 0;
                                                    }
                                                    k++;
                                                    continue nextList;
                                                }
                                                subK++;
                                                subCursors[k] = subK;
                                            } while (subK < ((short[]) shortLists[k].offsets)[cursors[k]]);
                                            // A later list has no offset above current in this
                                            // entry, so no phrase can be completed from here; the
                                            // whole entry is given up.
                                            break phrase;
                                        }
                                        if (matched == 1) {
                                            // The same lead position is never recorded twice in a
                                            // row.
                                            if (hitCount != 0 && hits[hitCount - 1] == shortLists[lead].positions[cursors[lead]]) {
                                                break;
                                            }
                                            // Growing copies the first capacity hits into an array
                                            // 100000 larger, e.g. from 100000 to 200000 slots.
                                            if (hitCount >= capacity) {
                                                int grown = capacity + 100000;
                                                int[] larger = new int[grown];
                                                for (int m = 0; m < capacity; m++) {
                                                    larger[m] = hits[m];
                                                }
                                                hits = larger;
                                                capacity = grown;
                                            }
                                            // The recorded hit is the shared position, read from
                                            // the lead list; one hit ends the phrase search for
                                            // this entry.
                                            hits[hitCount] = shortLists[lead].positions[cursors[lead]];
                                            hitCount++;
                                            break;
                                        }
                                        // Chain broken: try the first term's next offset, which
                                        // must still reach the updated expected.
                                        subCursors[0]++;
                                    }
                                }
                                // Every pass, whether it found a hit, a mismatch or a new target,
                                // moves the lead on to its next position.
                                cursors[lead]++;
                            }
                            // copyPrefix returns null when nothing matched, so the method then
                            // returns null rather than an empty result.
                            matches = copyPrefix(hits, hitCount);
                        } else {
                            matches = null;
                        }
                    }
                }
                // Matches are mapped to blocks in place, the same way as in readPositions; in the
                // single-term case this overwrites that list's own positions array.
                if (matches != null) {
                    int blockCount = 0;
                    for (int k = 0; k < matches.length; k++) {
                        int block = (matches[k] + resolution - 1) / resolution - 1;
                        if (blockCount == 0 || block != matches[blockCount - 1]) {
                            matches[blockCount] = block;
                            blockCount++;
                        }
                    }
                    return new TaggedDelegate(matches, blockCount);
                }
            }
        } else if (byteLists != null) {
            // Same walk as the short layout, except that offset lists are bytes, their lengths
            // come from flags, and expected is a byte.
            int listCount = byteLists.length;
            int[] matches;
            search:
            {
                if (listCount == 1) {
                    matches = byteLists[0].positions;
                } else {
                    // the shortest list leads the walk
                    int capacity = 100000000;
                    int lead = 0;
                    for (int k = 0; k < listCount; k++) {
                        int size = byteLists[k].count;
                        if (size < capacity) {
                            lead = k;
                            capacity = size;
                        }
                    }
                    if (capacity != 100000000) {
                        if (capacity > 100000) {
                            capacity = 100000;
                        }
                        int[] cursors = new int[listCount];
                        int[] subCursors = new int[listCount];
                        int[] hits = new int[capacity];
                        for (int k = 0; k < listCount; k++) {
                            cursors[k] = 0;
                        }
                        int target = byteLists[lead].positions[cursors[lead]];
                        int hitCount = 0;
                        while (true) {
                            int leadPos = cursors[lead];
                            PostingList leadList = byteLists[lead];
                            if (leadPos >= leadList.count) {
                                break;
                            }
                            int candidate = leadList.positions[leadPos];
                            if (candidate < target) {
                                leadPos++;
                                cursors[lead] = leadPos;
                                continue;
                            }
                            // result: 0 = aligned, -1 = a list ran out, otherwise the next value to reach
                            int other = 0;
                            int result;
                            while (true) {
                                if (other >= listCount) {
                                    result = 0;
                                    break;
                                }
                                if (other == lead) {
                                    other++;
                                    continue;
                                }
                                while (true) {
                                    PostingList otherList = byteLists[other];
                                    int[] otherPositions = otherList.positions;
                                    int otherPos = cursors[other];
                                    result = otherPositions[otherPos];
                                    if (result >= candidate) {
                                        if (result <= candidate) {
                                            result = 0;
                                        }
                                        break;
                                    }
                                    otherPos++;
                                    cursors[other] = otherPos;
                                    if (otherPos >= otherList.count) {
                                        result = -1;
                                        break;
                                    }
                                }
                                if (result == -1) {
                                    matches = copyPrefix(hits, hitCount);
                                    break search;
                                }
                                if (result != 0) {
                                    target = result;
                                    break;
                                }
                                other++;
                            }
                            if (result == 0) {
                                // look for offsets that follow each other across all lists
                                for (int k = 0; k < listCount; k++) {
                                    subCursors[k] = 0;
                                }
                                byte expected = ((byte[]) byteLists[0].blocks.get(cursors[0]))[0];
                                phrase:
                                while (true) {
                                    int firstSub = subCursors[0];
                                    PostingList firstList = byteLists[0];
                                    // In this layout flags holds the per-entry lengths.
                                    byte[] firstLengths = firstList.flags;
                                    int firstDoc = cursors[0];
                                    if (firstSub >= firstLengths[firstDoc]) {
                                        break;
                                    }
                                    byte[] firstOffsets = (byte[]) firstList.blocks.get(firstDoc);
                                    int sub = subCursors[0];
                                    byte current = firstOffsets[sub];
                                    if (current < expected) {
                                        sub++;
                                        subCursors[0] = sub;
                                        continue;
                                    }
                                    int matched = 0;
                                    int k = 1;
                                    nextList:
                                    while (k < listCount) {
                                        int subK;
                                        do {
                                            byte[] offsetsK = (byte[]) byteLists[k].blocks.get(cursors[k]);
                                            subK = subCursors[k];
                                            byte value = offsetsK[subK];
                                            if (value > current) {
                                                if (value == current + 1) {
                                                    current = value;
                                                    matched = k == 1 ? 1 : matched;
                                                } else {
                                                    expected = (byte) (value - k);
                                                    matched = 0;
                                                }
                                                k++;
                                                continue nextList;
                                            }
                                            subK++;
                                            subCursors[k] = subK;
                                        } while (subK < byteLists[k].flags[cursors[k]]);
                                        break phrase;
                                    }
                                    if (matched == 1) {
                                        if (hitCount != 0 && hits[hitCount - 1] == byteLists[lead].positions[cursors[lead]]) {
                                            break;
                                        }
                                        if (hitCount >= capacity) {
                                            int grown = capacity + 100000;
                                            int[] larger = new int[grown];
                                            for (int m = 0; m < capacity; m++) {
                                                larger[m] = hits[m];
                                            }
                                            capacity = grown;
                                            hits = larger;
                                        }
                                        hits[hitCount] = byteLists[lead].positions[cursors[lead]];
                                        hitCount++;
                                        break;
                                    }
                                    subCursors[0]++;
                                }
                            }
                            cursors[lead]++;
                        }
                        matches = copyPrefix(hits, hitCount);
                    } else {
                        matches = null;
                    }
                }
            }
            int blockCount = 0;
            if (matches != null) {
                for (int k = 0; k < matches.length; k++) {
                    int block = (matches[k] + resolution - 1) / resolution - 1;
                    if (blockCount == 0 || block != matches[blockCount - 1]) {
                        matches[blockCount] = block;
                        blockCount++;
                    }
                }
                return new TaggedDelegate(matches, blockCount);
            }
        }
        // Reached when a term is missing from the index, when no entry matches, or when the
        // lead-size marker was never replaced.
        return null;
    }

    // Reads the raw record of a term from its data file; null when the term is not indexed.
    public byte[] readBlock(RecordLookup reader, String folderPath, String indexName, String term) {
        // The caller owns reader and must have opened it; this method only searches with it and
        // never closes it.
        long[] entry = new long[2];
        byte[] key = null;
        try {
            key = term.getBytes(com.bumptech.glide.e_2.c(3, "VPC+?"));
        } catch (UnsupportedEncodingException e) {
        }

        // A nonzero search result means the term is not in the index.
        if (reader.searchPadded(key, entry) != 0) {
            return null;
        }

        // entry[0]: offset in the data file; entry[1]: file number (high half) and length (low half)
        long offset = entry[0];
        // High 32 bits select the numbered data file and low 32 bits give the record's byte
        // length.
        int fileIndex = (int) (entry[1] >> 32);
        int length = (int) entry[1];
        // The file number is formatted into a suffix after indexName to name the data file.
        String dataFile = new StringBuilder().append(folderPath).append("/").append(indexName)
                .append(String.format(com.bumptech.glide.e_2.c(533, "63'+}4\u007f}i"), new Object[]{Integer.valueOf(fileIndex)}))
                .toString();

        RandomFile file;
        // Shares readerCache with readPositions, keyed by data-file path, so each data file maps
        // to one reader.
        if (this.readerCache.containsKey(dataFile)) {
            file = (RandomFile) this.readerCache.get(dataFile);
        } else {
            file = new RandomFile(dataFile, com.bumptech.glide.e_2.c(325, "7$"));
            this.readerCache.put(dataFile, file);
        }

        // The shared reader may have been moved by another lookup, so the seek is required before
        // the read; the bytes returned are the term's whole record.
        file.seek(offset, 0);
        return file.read(length);
    }
}
