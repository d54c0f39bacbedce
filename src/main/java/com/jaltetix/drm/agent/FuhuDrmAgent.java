/*
 * DrmAgent subclass whose protected constructor hands null to its superclass.
 */
package com.jaltetix.drm.agent;

public class FuhuDrmAgent extends DrmAgent
{
	protected FuhuDrmAgent()
	{
		super(null);
	}
}
