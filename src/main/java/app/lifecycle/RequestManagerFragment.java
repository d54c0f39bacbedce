/*
 * Headless fragment that relays its activity's start and stop events to listeners held in a
 * ConnectionMonitor. It joins the activity's root fragment as a child on attach and leaves it
 * again on detach or destroy, so the parent's child set only holds attached fragments.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Fragment;
import android.util.Log;

import app.base.CollectionUtil;
import app.network.ConnectionMonitor;
import app.reader.data.TaggedDelegate;

import com.bumptech.glide.b_2;
import com.bumptech.glide.d_2;
import com.bumptech.glide.e_2;
import com.bumptech.glide.p;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** Forwards the lifecycle events of its activity and holds a request manager instance. */
public final class RequestManagerFragment extends Fragment {

  public final ConnectionMonitor lifecycle;
  public p requestManager;
  public final HashSet<RequestManagerFragment> childFragments = new HashSet<>();
  public final TaggedDelegate delegate = new TaggedDelegate(this, 23);
  public RequestManagerFragment parentRequestManagerFragment;
  public Fragment hostFragment;

  public RequestManagerFragment() {
    // The default constructor builds its own monitor.
    this(new ConnectionMonitor(1));
  }

  private RequestManagerFragment(ConnectionMonitor lifecycle) {
    this.lifecycle = lifecycle;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // Registration can throw IllegalStateException; it is caught so attaching still completes.
      registerWithActivity(activity);
    } catch (IllegalStateException e) {
      if (Log.isLoggable(d_2.k(-7, ""), Log.WARN)) {
        d_2.k(5, "");
        d_2.k(3, "");
      }
    }
  }

  public final void registerWithActivity(Activity activity) {
    // Attach to the activity's root fragment as one of its children.
    if (parentRequestManagerFragment != null) {
      parentRequestManagerFragment.childFragments.remove(this);
      parentRequestManagerFragment = null;
    }
    RequestManagerRetriever retriever = b_2.c(activity).f;
    // The retriever returns the activity's root fragment; passing null supplies no parent
    // fragment.
    parentRequestManagerFragment = retriever.getOrCreateFragment(activity.getFragmentManager(), null);
    // The root fragment may be this very fragment, and it is not added as its own child.
    if (!equals(parentRequestManagerFragment)) {
      parentRequestManagerFragment.childFragments.add(this);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Destroys the monitor before unlinking from the parent.
    lifecycle.destroy();
    if (parentRequestManagerFragment != null) {
      parentRequestManagerFragment.childFragments.remove(this);
      parentRequestManagerFragment = null;
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    if (parentRequestManagerFragment != null) {
      parentRequestManagerFragment.childFragments.remove(this);
      parentRequestManagerFragment = null;
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    ConnectionMonitor monitor = lifecycle;
    monitor.started = true;
    // Iterates over a snapshot, so listeners may add or remove listeners during the callback
    // without disturbing the loop.
    for (LifecycleListener listener : (ArrayList<LifecycleListener>) CollectionUtil.snapshot((Set) monitor.listeners)) {
      listener.onStart();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    ConnectionMonitor monitor = lifecycle;
    // Clears the started flag before notifying, so listeners see the stopped state.
    monitor.started = false;
    for (LifecycleListener listener : (ArrayList<LifecycleListener>) CollectionUtil.snapshot((Set) monitor.listeners)) {
      listener.onStop();
    }
  }

  @Override
  public String toString() {
    Fragment parentFragment = getParentFragment();
    // Appends the parent fragment, or the host fragment when there is no parent.
    return super.toString() + e_2.c(1197, "") + (parentFragment == null ? hostFragment : parentFragment) + "";
  }
}
