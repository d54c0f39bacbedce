/*
 * Marker type for lifecycle listeners that act as lifecycle components.
 */
package app.lifecycle;

public interface LifecycleComponent extends LifecycleListener {}
