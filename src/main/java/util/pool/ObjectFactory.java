/*
 * Supplies a new instance whenever FactoryPool finds its inner pool empty.
 */
package util.pool;

public interface ObjectFactory {
    Object create();
}
