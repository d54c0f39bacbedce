/*
 * Handles a dialog button by type. Types 0 and 1 dismiss the dialog, 3 and 4 end this app's own
 * process at once, and 2 or any other value does nothing. The three private methods have empty
 * bodies.
 */
package app.zalnetor;

public final class DialogDismissListener implements android.content.DialogInterface.OnClickListener {
	public final int type;

	public DialogDismissListener(int type) {
		this.type = type;
	}

	private final void onCancelClick(android.content.DialogInterface dialog, int which) {
	}

	private final void onNeutralClick(android.content.DialogInterface dialog, int which) {
	}

	private final void onIgnoreClick(android.content.DialogInterface dialog, int which) {
	}

	@Override
	public final void onClick(android.content.DialogInterface dialog, int which) {
		switch (this.type) {
			case 0:
				dialog.dismiss();
				break;
			case 1:
				dialog.dismiss();
				break;
			case 2:
				break;
			case 3: {
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
			}
			case 4: {
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
			}
			default:
				break;
		}
	}
}
