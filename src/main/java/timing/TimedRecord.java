/*
 * Mutable pair of a timestamp and an integer kind; the fields are public, so setters and direct
 * writes change the same values.
 */
package timing;

/**
 * 定时记录
 */
public class TimedRecord {

    public long time;
    public int kind;

    public TimedRecord(long time, int kind) {
        this.time = time;
        this.kind = kind;
    }

    public long getTime() {
        return time;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getKind() {
        return kind;
    }
}
