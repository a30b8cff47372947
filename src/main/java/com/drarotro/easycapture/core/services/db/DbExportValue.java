/*
 * Holds one export step's outcome: whether it finished and how many objects it removed, the count
 * starting at 0 and the no-argument form starting not done.
 */
package com.drarotro.easycapture.core.services.db;

public class DbExportValue {
    private boolean done = false;
    private int removeObject = 0;


    public DbExportValue() {
        this(false);
    }

    public DbExportValue(boolean done) {
        this.done = done;
        this.removeObject = 0;
    }

    public boolean getDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public int getRemoveObject() {
        return removeObject;
    }

    public void setRemoveObject(int removeObject) {
        this.removeObject = removeObject;
    }
}
