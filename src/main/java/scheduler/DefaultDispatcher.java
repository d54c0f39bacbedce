/*
 * Concrete BaseDispatcher subclass that declares no members of its own.
 */
package scheduler;

import dispatch.BaseDispatcher;

public final class DefaultDispatcher extends BaseDispatcher {
}
