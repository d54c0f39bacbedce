package command;

import app.pen.PenTool;
import app.storage.SyncDatabase;

import com.ralrelix.domain.AccountStatus;

import pen.PenMark;

/**
 * A stroke drawn over both pages of a spread: one mark on each page, changed together. Made with
 * the two marks it removes them (the eraser hit one of a linked pair); made empty and filled in
 * (with database) it adds them (a new stroke across the centre). undo does the other.
 */
public final class StrokeUpdateTask implements StrokeRemoveTask {
    public PenTool tool;
    public PenMark curveMark;
    public PenMark otherMark;
    public SyncDatabase database;
    public final boolean removes;

    public StrokeUpdateTask() {
        removes = false;
    }

    public StrokeUpdateTask(PenTool tool, PenMark curveMark, PenMark otherMark) {
        this.tool = tool;
        this.curveMark = curveMark;
        this.otherMark = otherMark;
        this.database = new SyncDatabase(25);
        removes = true;
    }

    @Override
    public void execute() {
        if (removes) {
            remove();
        } else {
            add();
        }
    }

    @Override
    public void undo() {
        if (removes) {
            add();
        } else {
            remove();
        }
    }

    private void add() {
        for (PenMark mark : new PenMark[] {curveMark, otherMark}) {
            boolean stored = mark.penMarkSerialId != null;
            mark.setSyncStatus(AccountStatus.ACTIVE);
            mark.refreshUpdateTime();
            if (stored) {
                database.updatePenMark(mark);
            } else {
                database.insertPenMark(mark);
                mark.penMarkSerialId = database.findPenMarkBySync(mark.assetSerialId, mark.pointsString(), mark.getSyncCreateTime()).penMarkSerialId;
            }
        }
        tool.addMarkPair(curveMark, otherMark);
    }

    private void remove() {
        for (PenMark mark : new PenMark[] {curveMark, otherMark}) {
            mark.setSyncStatus(AccountStatus.DELETED);
            mark.refreshUpdateTime();
            database.updatePenMark(mark);
        }
        tool.removeMarkPair(curveMark, otherMark);
    }
}
