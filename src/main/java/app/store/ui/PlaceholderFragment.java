/*
 * Empty platform Fragment with no behaviour of its own.
 */
package app.store.ui;

import android.app.Fragment;

public final class PlaceholderFragment extends Fragment {}
