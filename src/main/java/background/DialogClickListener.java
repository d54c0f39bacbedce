/*
 * Dialog click handler whose kind picks the action: kind 0 clears the owning
 * StoreAssetRactActivity's obscuredTouchWarned flag, and any other kind finishes the activity held
 * by an ActivityDialog owner; owner must match kind or the cast fails.
 */
package background;

import android.content.DialogInterface;

import dialog.ActivityDialog;

import tw.edu.fenveza.reader.StoreAssetRactActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
   public final int kind;
   public final Object owner;

   public DialogClickListener(Object owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   public final void onClick(DialogInterface dialog, int which) {
      switch(this.kind) {
      case 0:
         ((StoreAssetRactActivity)this.owner).obscuredTouchWarned = false;
         break;
      default:
         ((ActivityDialog)this.owner).activity.finish();
      }

   }
}
