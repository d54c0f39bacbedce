/*
 * Click handler for a browser row: when the row's item is a directory, it asks the owning activity
 * to open it, with a path built from the activity's current path.
 */
package filebrowser;

import android.view.View;

import app.reader.ui.OpfParser;

import java.io.File;

public final class DirectoryClickListener implements View.OnClickListener {
	public final ThumbViewHolder holder;
	public final ZalneTorActivity owner;

	public DirectoryClickListener(ZalneTorActivity owner, ThumbViewHolder holder) {
		this.holder = holder;
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		OpfParser target = holder.item;
		if (((File)target.file).isDirectory()) {
			// A null current path means the browser is at its root, so the bare name is the path;
			// otherwise current "books" and name "novels" open "books/novels".
			if (owner.currentPath == null)
				owner.openDirectory(((File)target.file).getName());
			else
				owner.openDirectory(owner.currentPath + "/" + ((File)target.file).getName());
		}
	}
}
