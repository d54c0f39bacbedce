/*
 * A PointF plus a scale; the three-argument constructor raises any scale below 1 to 1.
 */
package com.ralrelix.domain.phej;

import android.graphics.PointF;

public class HyPointF extends PointF{
	public float scale;

	public HyPointF(float x, float y) {
		set(x, y);
	}

	public HyPointF(float x, float y, float scale) {
		set(x, y);
		this.scale = scale < 1 ? 1 : scale;
	}
}
