package command;

import app.pen.PenTool;
import app.storage.SyncDatabase;

import com.ralrelix.domain.AccountStatus;

import pen.PenMark;

/**
 * Adds (kind 0) or removes (kind 1) one mark on one page of a pen tool, and saves that in the
 * PenMark table: an added mark is inserted, a removed one is marked DELETED; undo does the other.
 * left is the tool's page flag (left page of a spread, or as the tool gives it).
 */
public final class MarkCommand implements StrokeRemoveTask {
    public final PenTool tool;
    public final PenMark mark;
    public final boolean left;
    public final int kind;

    public MarkCommand(PenTool tool, PenMark mark, boolean left, int kind) {
        this.tool = tool;
        this.mark = mark;
        this.left = left;
        this.kind = kind;
    }

    @Override
    public void execute() {
        if (kind == 0) {
            add(tool, mark, left);
        } else {
            remove(tool, mark, left);
        }
    }

    @Override
    public void undo() {
        if (kind == 0) {
            remove(tool, mark, left);
        } else {
            add(tool, mark, left);
        }
    }

    static void add(PenTool tool, PenMark mark, boolean left) {
        boolean stored = mark.penMarkSerialId != null;
        mark.setSyncStatus(AccountStatus.ACTIVE);
        mark.refreshUpdateTime();
        SyncDatabase db = new SyncDatabase(25);
        if (stored) {
            db.updatePenMark(mark);
        } else {
            db.insertPenMark(mark);
            mark.penMarkSerialId = db.findPenMarkBySync(mark.assetSerialId, mark.pointsString(), mark.getSyncCreateTime()).penMarkSerialId;
        }
        tool.addMark(mark, left);
    }

    static void remove(PenTool tool, PenMark mark, boolean left) {
        mark.setSyncStatus(AccountStatus.DELETED);
        mark.refreshUpdateTime();
        new SyncDatabase(25).updatePenMark(mark);
        tool.removeMark(mark, left);
    }
}
