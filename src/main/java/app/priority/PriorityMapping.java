package app.priority;

import scheduling.TaskPriority;

import util.StringUtils;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Set;

/**
 * Provides mapping for {@link TaskPriority} values.
 */
public abstract class PriorityMapping {
     public static final HashMap valueByPriority = new HashMap();

            public static final SparseArray priorityByValue=new SparseArray();

    static {

        final TaskPriority default_Small_priority = TaskPriority.DEFAULT;
        final TaskPriority VERY_LOW = TaskPriority.VERY_LOW;
        final TaskPriority high_Priority = TaskPriority.HIGHEST;

        valueByPriority.put(default_Small_priority, Integer.valueOf(0));//0 // DEFAULT
        valueByPriority.put(VERY_LOW, Integer.valueOf(1));//1 // VERY_LOW
        valueByPriority.put(high_Priority, Integer.valueOf(2));//2 // HIGHEST

        for (final TaskPriority priority : (Set<TaskPriority>) valueByPriority.keySet()) {
            priorityByValue.append(((Integer) valueByPriority.get(priority)).intValue(), priority);
        }
    }

    /**
     * Returns the integer value that identifies this priority.
     *
     * @return the identifier for this priority
     */
    public static int toValue(final TaskPriority priority) {
        final Integer identifier = (Integer) valueByPriority.get(priority);

        if (identifier == null) {
            throw new IllegalStateException("PriorityMapping is missing known Priority value "
                    + priority);
        }

        return identifier.intValue();
    }

    /**
     * Returns the priority that is identified by the given integer.
     *
     * @param identifier the identifier of the priority
     * @return the priority
     */
    public static TaskPriority fromValue(final int identifier) {
        final TaskPriority priority = (TaskPriority) priorityByValue.get(identifier);

        if (priority == null) {
            throw new IllegalArgumentException(StringUtils.concat(identifier, "Unknown Priority for value "));
        }

        return priority;
    }
}
