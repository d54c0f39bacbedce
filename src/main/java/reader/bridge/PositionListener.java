/*
 * Declares callbacks for reporting a position with its page number, and for requesting a refresh.
 */
package reader.bridge;

/**
 * js桥接 - 位置监听器
 *
 */
public interface PositionListener {
	
	void updatePosition(int position, int pageNum);
	
	void refresh();
}
