/*
 * Cloneable holder for request settings, currently only the transition factory, which starts as
 * the default factory.
 */
package com.bumptech.glide;

import transition.TransitionFactory;
import transition.Transitions;

public final class RequestSettings implements Cloneable {
    public TransitionFactory transitionFactory = Transitions.DEFAULT_FACTORY;

    @Override
    public final RequestSettings clone() {
        try {
            // Makes a shallow copy, so the clone shares the same TransitionFactory instance. The
            // class implements Cloneable, so the checked exception is wrapped as an unchecked one.
            return (RequestSettings) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
