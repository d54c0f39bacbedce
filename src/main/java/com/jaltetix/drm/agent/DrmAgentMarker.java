/*
 * Empty interface with no methods; implementing it adds no behavior.
 */
package com.jaltetix.drm.agent;

public interface DrmAgentMarker
{
}
