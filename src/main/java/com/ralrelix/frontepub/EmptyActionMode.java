/*
 * Defines an ActionMode whose overrides do nothing or return null. Each one switches on kind, but
 * no branch acts differently for any kind value. Callers that use it as an action mode get no
 * menu, no inflater, no title and no custom view.
 */
package com.ralrelix.frontepub;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

public final class EmptyActionMode extends ActionMode {
    /**
     * Read by every override's switch, but every value leads to the same result.
     */
    public final int kind;

    public EmptyActionMode(int kind) {
        this.kind = kind;
    }

    /**
     * The switch is empty, so finishing this mode fires no callback and changes no state.
     */
    @Override // android.view.ActionMode
    public final void finish() {
        switch (this.kind) {
        }
    }

    /**
     * Callers must handle a null custom view, even after setCustomView is called, because that
     * setter keeps nothing.
     */
    @Override // android.view.ActionMode
    public final View getCustomView() {
        switch (this.kind) {
            case 0:
            default:
                return null;
        }
    }

    /**
     * Returns null for every kind, so code that adds items to the menu would hit a null reference.
     */
    @Override // android.view.ActionMode
    public final Menu getMenu() {
        switch (this.kind) {
            case 0:
            default:
                return null;
        }
    }

    @Override // android.view.ActionMode
    public final MenuInflater getMenuInflater() {
        switch (this.kind) {
            case 0:
            default:
                return null;
        }
    }

    @Override // android.view.ActionMode
    public final CharSequence getSubtitle() {
        switch (this.kind) {
            case 0:
            default:
                return null;
        }
    }

    /**
     * Always null, even after setTitle, because the title setters discard their arguments.
     */
    @Override // android.view.ActionMode
    public final CharSequence getTitle() {
        switch (this.kind) {
            case 0:
            default:
                return null;
        }
    }

    /**
     * The empty switch means invalidating requests no refresh of anything.
     */
    @Override // android.view.ActionMode
    public final void invalidate() {
        switch (this.kind) {
        }
    }

    @Override // android.view.ActionMode
    public final void setCustomView(View view) {
        switch (this.kind) {
        }
    }

    @Override // android.view.ActionMode
    public final void setSubtitle(int resId) {
        switch (this.kind) {
        }
    }

    @Override // android.view.ActionMode
    public final void setTitle(int resId) {
        switch (this.kind) {
        }
    }

    /**
     * Neither setSubtitle overload stores its value. The same holds for both setTitle overloads,
     * so the CharSequence and resource-id forms behave alike.
     */
    @Override // android.view.ActionMode
    public final void setSubtitle(CharSequence charSequence) {
        switch (this.kind) {
        }
    }

    @Override // android.view.ActionMode
    public final void setTitle(CharSequence charSequence) {
        switch (this.kind) {
        }
    }

    private final void attachView(View view) {
    }

    private final void clearState() {
    }

    private final void detachView(View view) {
    }

    private final void hideState() {
    }

    private final void resetState() {
    }

    private final void setColorValue(int value) {
    }

    private final void setDescription(CharSequence charSequence) {
    }

    private final void setHint(CharSequence charSequence) {
    }

    private final void setIconRes(int value) {
    }

    private final void setLabel(CharSequence charSequence) {
    }

    private final void setOrderValue(int value) {
    }

    private final void setPaddingValue(int value) {
    }

    private final void showState() {
    }

    private final void setTooltip(CharSequence charSequence) {
    }
}
