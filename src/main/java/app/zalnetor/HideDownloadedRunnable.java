/*
 * When run, hides a holder's download layout; the adapter posts it one second after flashing the
 * completed-download state.
 */
package app.zalnetor;

public final class HideDownloadedRunnable implements Runnable {
	public final BoxItemDetailHolder holder;

	public /* synthetic */ HideDownloadedRunnable(BoxItemDetailHolder holder) {
		this.holder = holder;
	}

	@Override
	public final void run() {
		this.holder.downloadLayout.setVisibility(android.view.View.INVISIBLE);
	}
}
