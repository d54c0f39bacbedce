/*
 * Holds one section's title, the list position it was made for, and the index the adapter keys and
 * counts it by.
 */
package zalnetor.list;

public final class Section {

	public final CharSequence title;
	public int index;
	public final int position;

	public Section(int position, String title) {
		this.position = position;
		this.title = title;
	}
}
