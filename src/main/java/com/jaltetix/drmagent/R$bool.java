/*
 * Holds one static final int constant, boolResId, which the compiler inlines into code that reads
 * it.
 */
package com.jaltetix.drmagent;

public final class R$bool
{
	public static final int boolResId = 2131034119;
}
