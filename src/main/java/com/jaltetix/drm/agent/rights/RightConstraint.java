package com.jaltetix.drm.agent.rights;

/** One constraint of a rights object (JSON): the action it limits and its start and end times. */
public class RightConstraint {
    private String action;
    private String start;
    private String end;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }
}
