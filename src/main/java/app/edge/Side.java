/*
 * Declares four sides in the order left, top, right, bottom; their ordinals follow that order.
 */
package app.edge;

public enum  Side{
    LEFT,
    TOP,
    RIGHT,
    BOTTOM
}
