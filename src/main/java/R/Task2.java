/*
 * A single no-argument operation whose execute call returns any Object.
 */
package R;

public interface Task2 {
    Object execute();
}
