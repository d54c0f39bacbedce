/*
 * Copies the text of one edit field into EditTagAdapter's tagNames at a fixed position after every
 * change. Only afterTextChanged does any work, and the position must be a valid index, or set
 * throws IndexOutOfBoundsException.
 */
package app.zalnetor.menu;

import android.text.Editable;
import android.text.TextWatcher;

public final class TagTextWatcher implements TextWatcher {
    public final EditTagAdapter adapter;
    public final int position;

    public TagTextWatcher(EditTagAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        this.adapter.tagNames.set(this.position, editable.toString());
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
