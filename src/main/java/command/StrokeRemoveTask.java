package command;

/** One undoable pen edit, kept in an UndoHistory: execute applies it (again), undo takes it back. */
public interface StrokeRemoveTask {
    void execute();

    void undo();
}
