/*
 * Static helpers for a lookup layer: two constant byte tables, set operations on TaggedDelegate
 * payloads, a signed byte-array comparator, and a reader that loads a whole cached file into
 * memory. union, subtract and intersect each walk two ascending int[] payloads once, in step, with
 * one index per input and a write index r. They treat a null delegate as an empty set. Each
 * returns a new delegate whose array can be longer than the r values it holds. The tables are
 * public and shared; no method here reads them.
 */
package app.lookup;

import app.io.RandomFile;
import app.reader.data.TaggedDelegate;
import java.io.IOException;

public abstract class CharTableUtil
{

	/**
	 * Each row is a short byte sequence stored as signed Java bytes. Checked row by row, the rows
	 * run in strictly ascending order under compareBytes, which is the order a binary search with
	 * that comparator would need.
	 */
	public static final byte[][] leadingCharBytes = new byte[][] {
		{
			-28, -72, -121
		}, {
			-28, -72, -114
		}, {
			-28, -72, -80
		}, {
			-28, -70, -114
		}, {
			-28, -69, -97
		}, {
			-28, -69, -73
		}, {
			-28, -67, -109
		}, {
			-28, -67, -94
		}, {
			-28, -67, -93
		}, {
			-28, -67, -80
		}, {
			-27, -128, -93
		}, {
			-27, -127, -102
		}, {
			-27, -126, -102
		}, {
			-27, -125, -118
		}, {
			-27, -125, -82
		}, {
			-27, -125, -79
		}, {
			-27, -124, -65
		}, {
			-27, -123, -102
		}, {
			-27, -122, -94
		}, {
			-27, -121, -124
		}, {
			-27, -121, -96
		}, {
			-27, -121, -74
		}, {
			-27, -118, -124
		}, {
			-27, -117, -90
		}, {
			-27, -115, -96
		}, {
			-27, -115, -71
		}, {
			-27, -114, -126
		}, {
			-27, -114, -104
		}, {
			-27, -113, -80
		}, {
			-27, -112, -127
		}, {
			-27, -112, -84
		}, {
			-27, -110, -88
		}, {
			-27, -108, -72
		}, {
			-27, -106, -110
		}, {
			-27, -99, -113
		}, {
			-27, -99, -75
		}, {
			-27, -97, -100
		}, {
			-27, -97, -77
		}, {
			-27, -93, -71
		}, {
			-27, -92, -115
		}, {
			-27, -89, -112
		}, {
			-27, -89, -86
		}, {
			-27, -87, -84
		}, {
			-27, -86, -65
		}, {
			-27, -84, -83
		}, {
			-27, -83, -125
		}, {
			-27, -82, -127
		}, {
			-27, -80, -72
		}, {
			-27, -73, -106
		}, {
			-27, -71, -74
		}, {
			-27, -70, -124
		}, {
			-27, -69, -66
		}, {
			-27, -68, -126
		}, {
			-27, -66, -127
		}, {
			-27, -65, -113
		}, {
			-26, -128, -128
		}, {
			-26, -128, -100
		}, {
			-26, -127, -119
		}, {
			-26, -127, -110
		}, {
			-26, -125, -118
		}, {
			-26, -119, -111
		}, {
			-26, -119, -96
		}, {
			-26, -117, -102
		}, {
			-26, -117, -67
		}, {
			-26, -116, -126
		}, {
			-26, -115, -122
		}, {
			-26, -115, -116
		}, {
			-26, -115, -82
		}, {
			-26, -115, -79
		}, {
			-26, -113, -100
		}, {
			-26, -112, -100
		}, {
			-26, -112, -88
		}, {
			-26, -112, -81
		}, {
			-26, -111, -70
		}, {
			-26, -110, -102
		}, {
			-26, -108, -73
		}, {
			-26, -107, -86
		}, {
			-26, -104, -121
		}, {
			-26, -104, -75
		}, {
			-26, -103, -110
		}, {
			-26, -100, -70
		}, {
			-26, -99, -122
		}, {
			-26, -99, -96
		}, {
			-26, -98, -127
		}, {
			-26, -98, -124
		}, {
			-26, -98, -76
		}, {
			-26, -97, -127
		}, {
			-26, -97, -110
		}, {
			-26, -97, -100
		}, {
			-26, -96, -108
		}, {
			-26, -86, -112
		}, {
			-26, -81, -84
		}, {
			-26, -80, -108
		}, {
			-26, -79, -114
		}, {
			-26, -79, -103
		}, {
			-26, -78, -119
		}, {
			-26, -77, -99
		}, {
			-26, -76, -127
		}, {
			-26, -76, -110
		}, {
			-26, -76, -87
		}, {
			-26, -75, -102
		}, {
			-26, -73, -128
		}, {
			-26, -73, -101
		}, {
			-26, -65, -107
		}, {
			-25, -124, -96
		}, {
			-25, -123, -96
		}, {
			-25, -122, -113
		}, {
			-25, -122, -108
		}, {
			-25, -121, -124
		}, {
			-25, -121, -84
		}, {
			-25, -114, -106
		}, {
			-25, -109, -82
		}, {
			-25, -108, -81
		}, {
			-25, -106, -117
		}, {
			-25, -105, -110
		}, {
			-25, -105, -96
		}, {
			-25, -105, -76
		}, {
			-25, -104, -128
		}, {
			-25, -104, -119
		}, {
			-25, -102, -127
		}, {
			-25, -102, -100
		}, {
			-25, -101, -125
		}, {
			-25, -96, -78
		}, {
			-25, -95, -125
		}, {
			-25, -95, -82
		}, {
			-25, -94, -86
		}, {
			-25, -91, -112
		}, {
			-25, -91, -107
		}, {
			-25, -90, -69
		}, {
			-25, -89, -115
		}, {
			-25, -83, -87
		}, {
			-25, -81, -101
		}, {
			-25, -81, -79
		}, {
			-25, -80, -111
		}, {
			-25, -78, -104
		}, {
			-25, -77, -88
		}, {
			-25, -77, -72
		}, {
			-25, -75, -125
		}, {
			-25, -71, -112
		}, {
			-25, -70, -108
		}, {
			-25, -68, -66
		}, {
			-25, -67, -111
		}, {
			-25, -65, -85
		}, {
			-24, -126, -122
		}, {
			-24, -126, -118
		}, {
			-24, -126, -76
		}, {
			-24, -124, -93
		}, {
			-24, -123, -118
		}, {
			-24, -122, -69
		}, {
			-24, -121, -107
		}, {
			-24, -119, -72
		}, {
			-24, -117, -71
		}, {
			-24, -116, -89
		}, {
			-24, -108, -107
		}, {
			-24, -105, -73
		}, {
			-24, -103, -85
		}, {
			-24, -103, -79
		}, {
			-24, -102, -107
		}, {
			-24, -100, -95
		}, {
			-24, -99, -95
		}, {
			-24, -95, -118
		}, {
			-24, -95, -110
		}, {
			-24, -93, -119
		}, {
			-24, -93, -95
		}, {
			-24, -89, -108
		}, {
			-24, -88, -68
		}, {
			-24, -83, -97
		}, {
			-24, -82, -114
		}, {
			-24, -79, -108
		}, {
			-24, -78, -77
		}, {
			-24, -77, -72
		}, {
			-24, -75, -74
		}, {
			-24, -72, -80
		}, {
			-24, -65, -72
		}, {
			-24, -65, -70
		}, {
			-23, -128, -126
		}, {
			-23, -127, -81
		}, {
			-23, -119, -123
		}, {
			-23, -113, -121
		}, {
			-23, -111, -110
		}, {
			-23, -100, -92
		}, {
			-23, -76, -120
		},
	};


	/**
	 * Rows here are not in ascending compareBytes order, and they are not all the same length, so
	 * code that walks this table must use each row's own length.
	 */
	public static final byte[][] trailingCharBytes = new byte[][] {
		{
			-24, -112, -84
		}, {
			-24, -120, -121
		}, {
			-24, -79, -112
		}, {
			-26, -106, -68
		}, {
			-27, -115, -125
		}, {
			-27, -125, -71
		}, {
			-23, -85, -108
		}, {
			-26, -72, -96
		}, {
			-27, -126, -83
		}, {
			-25, -103, -66
		}, {
			-28, -69, -65
		}, {
			-28, -67, -100
		}, {
			-26, -107, -120
		}, {
			-28, -69, -103
		}, {
			-25, -85, -91
		}, {
			-23, -101, -121
		}, {
			-27, -123, -110
		}, {
			-23, -69, -88
		}, {
			-27, -95, -102
		}, {
			-26, -73, -110
		}, {
			-27, -71, -66
		}, {
			-27, -123, -121
		}, {
			-26, -100, -83
		}, {
			-27, -119, -65
		}, {
			-28, -67, -108
		}, {
			-26, -127, -92
		}, {
			-27, -69, -96
		}, {
			-23, -121, -112
		}, {
			-24, -121, -70
		}, {
			-25, -79, -78
		}, {
			-24, -127, -67
		}, {
			-24, -85, -82
		}, {
			-27, -65, -75
		}, {
			-27, -110, -79
		}, {
			-27, -93, -98
		}, {
			-28, -72, -104
		}, {
			-23, -121, -114
		}, {
			-27, -99, -114
		}, {
			-28, -72, -128
		}, {
			-27, -66, -87
		}, {
			-27, -89, -118
		}, {
			-28, -66, -124
		}, {
			-26, -73, -85
		}, {
			-26, -124, -89
		}, {
			-27, -91, -74
		}, {
			-27, -88, -104
		}, {
			-27, -81, -89
		}, {
			-27, -79, -115
		}, {
			-27, -78, -87
		}, {
			-28, -67, -75
		}, {
			-24, -114, -118
		}, {
			-27, -69, -65
		}, {
			-25, -107, -80
		}, {
			-27, -66, -75
		}, {
			-26, -121, -70
		}, {
			-26, -121, -73
		}, {
			-26, -122, -112
		}, {
			-26, -105, -88
		}, {
			-26, -127, -122
		}, {
			-23, -87, -102
		}, {
			-26, -110, -78
		}, {
			-27, -113, -119
		}, {
			-26, -117, -68
		}, {
			-26, -101, -77
		}, {
			-26, -114, -101
		}, {
			-25, -74, -111
		}, {
			-27, -123, -85
		}, {
			-26, -109, -102
		}, {
			-26, -116, -88
		}, {
			-26, -114, -87
		}, {
			-24, -110, -112
		}, {
			-26, -117, -109
		}, {
			-26, -114, -113
		}, {
			-26, -118, -104
		}, {
			-26, -115, -69
		}, {
			-24, -128, -125
		}, {
			-26, -93, -77
		}, {
			-27, -115, -121
		}, {
			-26, -102, -79
		}, {
			-26, -101, -84
		}, {
			-26, -87, -97
		}, {
			-26, -95, -65
		}, {
			-26, -89, -109
		}, {
			-26, -91, -75
		}, {
			-26, -89, -117
		}, {
			-26, -117, -112
		}, {
			-24, -120, -75
		}, {
			-28, -72, -125
		}, {
			-26, -85, -125
		}, {
			-27, -91, -111
		}, {
			-25, -80, -73
		}, {
			-25, -112, -125
		}, {
			-26, -80, -93
		}, {
			-26, -77, -101
		}, {
			-26, -79, -95
		}, {
			-26, -78, -120
		}, {
			-26, -70, -81
		}, {
			-26, -67, -108
		}, {
			-25, -127, -111
		}, {
			-26, -77, -124
		}, {
			-26, -65, -84
		}, {
			-26, -66, -79
		}, {
			-26, -75, -103
		}, {
			-26, -70, -68
		}, {
			-26, -73, -84
		}, {
			-25, -126, -72
		}, {
			-25, -121, -69
		}, {
			-23, -114, -108
		}, {
			-25, -124, -80
		}, {
			-26, -81, -128
		}, {
			-28, -71, -99
		}, {
			-25, -108, -107
		}, {
			-27, -81, -89
		}, {
			-27, -116, -71
		}, {
			-25, -103, -94
		}, {
			-23, -123, -72
		}, {
			-25, -103, -95
		}, {
			-26, -73, -92
		}, {
			-25, -103, -110
		}, {
			-25, -102, -126
		}, {
			-25, -102, -109
		}, {
			-26, -99, -81
		}, {
			-25, -126, -82
		}, {
			-26, -100, -79
		}, {
			-25, -94, -70
		}, {
			-25, -96, -89
		}, {
			-28, -67, -111
		}, {
			-25, -89, -104
		}, {
			-23, -101, -94
		}, {
			-25, -88, -82
		}, {
			-25, -83, -110
		}, {
			-25, -82, -84
		}, {
			-25, -79, -84
		}, {
			-24, -109, -111
		}, {
			-23, -69, -113
		}, {
			-26, -68, -65
		}, {
			-25, -75, -78
		}, {
			-27, -68, -90
		}, {
			-25, -87, -105
		}, {
			-26, -119, -115
		}, {
			-25, -109, -74
		}, {
			-25, -74, -78
		}, {
			-25, -114, -87
		}, {
			-27, -101, -101
		}, {
			-24, -121, -122
		}, {
			-23, -92, -102
		}, {
			-27, -108, -121
		}, {
			-24, -121, -104
		}, {
			-25, -66, -74
		}, {
			-24, -122, -104
		}, {
			-24, -115, -119
		}, {
			-24, -104, -117
		}, {
			-25, -71, -83
		}, {
			-24, -110, -126
		}, {
			-24, -106, -81
		}, {
			-24, -97, -78
		}, {
			-24, -99, -88
		}, {
			-24, -96, -74
		}, {
			-24, -96, -97
		}, {
			-24, -96, -107
		}, {
			-24, -108, -111
		}, {
			-25, -126, -85
		}, {
			-24, -92, -103
		}, {
			63, 63
		}, {
			-25, -83, -117
		}, {
			-24, -83, -119
		}, {
			-27, -103, -86
		}, {
			-28, -69, -121
		}, {
			-24, -119, -73
		}, {
			-28, -70, -116
		}, {
			-27, -119, -87
		}, {
			-24, -74, -107
		}, {
			-23, -128, -66
		}, {
			-23, -128, -78
		}, {
			-28, -71, -125
		}, {
			-23, -127, -87
		}, {
			-23, -127, -127
		}, {
			-27, -73, -88
		}, {
			-26, -105, -117
		}, {
			-23, -111, -111
		}, {
			-26, -70, -100
		}, {
			-23, -101, -127
		},
	};

	// Merges two sorted payloads, keeping each shared value once.
	public static TaggedDelegate union(TaggedDelegate leftDelegate, TaggedDelegate rightDelegate)
	{
		TaggedDelegate resultDelegate;
		int[] leftPayload, rightPayload, resultPayload;
		int kl, kr, r;
		leftPayload = null;
		rightPayload = null;
		resultPayload = null;

		// A null operand acts as an empty set: the other delegate is returned as the same object,
		// not a copy, and two nulls give null.
		if (leftDelegate == null)
		{
			return rightDelegate;
		}
		else if (rightDelegate == null)
		{
			return leftDelegate;
		}
		else
		{
			leftPayload = (int[]) leftDelegate.payload;
			rightPayload = (int[]) rightDelegate.payload;
			// Sized for the worst case of no shared values; shared values leave unused slots at
			// the end.
			resultPayload = new int[(leftPayload.length + rightPayload.length)];
		}

		kl = 0;
		kr = 0;
		r = 0;

		// Ascending inputs make this a merge. For left [1,3,5] and right [3,4]: 1 comes from left,
		// then 3 from right while left's 3 is skipped, then 4 from right; right is then used up,
		// and the tail loop adds 5, giving [1,3,4,5] with r = 4 in an array of length 5.
		while (kl < leftPayload.length && kr < rightPayload.length)
		{
			if (leftPayload[kl] < rightPayload[kr])
			{
				resultPayload[r++] = leftPayload[kl++];
			}
			else if (leftPayload[kl] >= rightPayload[kr])
			{
				// Ties take the right value first, so an equal pair is written once, from the
				// right side.
				resultPayload[r++] = rightPayload[kr++];

				// kr has already moved past the value just written, so kr - 1 points back to it;
				// if left holds the same value, left also moves past it so the value is not
				// written twice.
				if (leftPayload[kl] == rightPayload[kr - 1])
				{
					kl++;
				}
			}
		}

		// At most one of these two tail loops copies anything, because the merge loop ends only
		// when one side is used up.
		for (; kl < leftPayload.length; kl++)
		{
			resultPayload[r++] = leftPayload[kl];
		}

		for (; kr < rightPayload.length; kr++)
		{
			resultPayload[r++] = rightPayload[kr];
		}

		// r is the count of filled slots, handed over with the array because the array can be
		// longer.
		resultDelegate = new TaggedDelegate(resultPayload, r);
		return resultDelegate;
	}

	/**
	 * Reads the whole cached file into a byte array. The file is found by joining the three names
	 * with "/" and appending subdirName plus the string produced by the call shown. Returns null
	 * when the open reports a non-zero status or the file is empty.
	 */
	public static byte[] readCachedFile(String tempDirectoryName, String subdirName, String outFileName)
	{
		RandomFile rf;
		byte[] realData;
		long fileLength;

		fileLength = -1;

		realData = null;
		outFileName = tempDirectoryName + "/" + subdirName + "/" + outFileName + "/" +
			subdirName + com.bumptech.glide.d_2.k(20, ":xwg");
		rf = new RandomFile();

		// Nothing was opened on this path, so there is nothing to close.
		if (rf.open(outFileName, "r") != 0)
		{
			return realData;
		}

		// seek to the end so the file pointer gives the file length
		rf.seek(0L, 2);
		try
		{
			// After the seek to the end, the file pointer equals the length in bytes.
			fileLength = rf.file.getFilePointer();
		}
		catch (IOException e)
		{
			// The failure is reported through the call shown and the length is set to -1; only a
			// length of exactly 0 leads to the early return below.
			com.bumptech.glide.e_2.c(595, "41!\u0010>4<\n453*:2ikc\"$/+--");
			fileLength = -1;
		}

		if (fileLength == 0)
		{
			rf.close();
			return realData;
		}

		// Rewinds to the start, because the earlier seek left the pointer at the end and a read
		// from there would get no data.
		rf.seek(0L, 0);
		realData = rf.read((int) fileLength);
		rf.close();
		return realData;
	}

	// Returns the sorted left payload without the values found in the right one.
	public static TaggedDelegate subtract(TaggedDelegate leftDelegate, TaggedDelegate rightDelegate)
	{
		TaggedDelegate resultDelegate;
		int[] leftPayload, resultPayload;
		leftPayload = null;
		resultPayload = null;
		int r;

		// As in union, null is an empty set: nothing minus anything gives null, and subtracting
		// nothing gives back the same left delegate.
		if (leftDelegate == null)
		{
			return null;
		}
		else if (rightDelegate == null)
		{
			return leftDelegate;
		}
		else
		{
			leftPayload = (int[]) leftDelegate.payload;
			// The result can never be longer than left, because this only drops values.
			resultPayload = new int[leftPayload.length];
		}

		int l = 0;
		int rr = 0;
		r = 0;

		// For left [2,4,6,8] and right [4,5,8]: 2 is kept; 4 matches and both move on; 6 > 5 skips
		// 5; 6 < 8 keeps 6; 8 matches. The result is [2,6] with r = 2. The right payload is cast
		// again on each access.
		while (l < leftPayload.length && rr < ((int[]) rightDelegate.payload).length)
		{
			if (leftPayload[l] < ((int[]) rightDelegate.payload)[rr])
			{
				resultPayload[r++] = leftPayload[l++];
			}
			else if (leftPayload[l] > ((int[]) rightDelegate.payload)[rr])
			{
				// A right value below the current left value can no longer match any later left
				// value, so it is skipped.
				rr++;
			}
			else if (leftPayload[l] == ((int[]) rightDelegate.payload)[rr])
			{
				// A match drops the left value. Right also moves on, so a value repeated in left
				// is removed only as many times as it appears in right.
				l++;
				rr++;
			}
		}

		// When right is used up, every remaining left value is kept.
		for (; l < leftPayload.length; l++)
		{
			resultPayload[r++] = leftPayload[l];
		}

		resultDelegate = new TaggedDelegate(resultPayload, r);
		return resultDelegate;
	}

	// Returns the values present in both sorted payloads.
	public static TaggedDelegate intersect(TaggedDelegate leftDelegate, TaggedDelegate rightDelegate)
	{
		TaggedDelegate resultDelegate;
		int[] leftPayload, rightPayload, resultPayload;
		leftPayload = null;
		rightPayload = null;
		resultPayload = null;
		int kl, kr, r;

		// If either side is empty the intersection is empty, so null is returned.
		if (leftDelegate == null)
		{
			return null;
		}
		else if (rightDelegate == null)
		{
			return null;
		}
		else
		{
			leftPayload = (int[]) leftDelegate.payload;
			rightPayload = (int[]) rightDelegate.payload;
			// Sized to the longer input, although at most the shorter input's length is ever
			// filled.
			resultPayload = new int[leftPayload.length >= rightPayload.length ?
				leftPayload.length : rightPayload.length];
		}

		kl = 0;
		kr = 0;
		r = 0;

		// For left [1,3,5,7] and right [3,4,7]: 1 < 3 moves left on; 3 matches and is written; 5 >
		// 4 moves right on; 5 < 7 moves left on; 7 matches. The result is [3,7] with r = 2.
		while (kl < leftPayload.length && kr < rightPayload.length)
		{
			if (leftPayload[kl] == rightPayload[kr])
			{
				resultPayload[r++] = leftPayload[kl++];
				kr++;
			}
			else if (leftPayload[kl] < rightPayload[kr])
			{
				kl++;
			}
			else
			{
				kr++;
			}
		}

		// There is no tail copy: once one side is used up, no value left on the other side can
		// match.
		resultDelegate = new TaggedDelegate(resultPayload, r);
		return resultDelegate;
	}

	/**
	 * Compares two byte arrays in lexicographic order and returns -1, 0 or 1. Bytes are compared
	 * as signed Java values, so a byte such as -28 sorts below 63.
	 */
	public static int compareBytes(byte[] key,
		byte[] keyToSplit)
	{
		int keyToSplitIndex = 0;
		int keyIndex = 0;

		// Stops at the first differing byte, whose order decides the result, or when either array
		// runs out.
		while (!(keyIndex >= key.length) && !(keyToSplitIndex >= keyToSplit.length))
		{
			if (key[keyIndex] < keyToSplit[keyToSplitIndex])
			{
				return -1;
			}
			else if (key[keyIndex] > keyToSplit[keyToSplitIndex])
			{
				return 1;
			}

			keyToSplitIndex++;
			keyIndex++;
		}

		// With no difference found, equal lengths give 0 and the shorter array, which is a prefix
		// of the other, sorts first. For example, key {1,2} against {1,2,3} stops with keyIndex =
		// 2 = key.length and returns -1.
		if (keyIndex == key.length && keyToSplitIndex == keyToSplit.length)
		{
			return 0;
		}
		else if (keyIndex == key.length)
		{
			return -1;
		}

		return 1;
	}

};
