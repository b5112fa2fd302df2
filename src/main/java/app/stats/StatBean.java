/*
 * Statistics event record stored through explicit column names rather than annotations:
 * toRecordValues writes a row and readFromCursor reads one back. It has no @Table or @Column, so
 * BaseBean's reflective toContentValues yields an empty set and fillFields only logs. The function
 * id is set per record rather than fixed, and no last time is kept.
 */
package app.stats;

import android.content.ContentValues;
import android.database.Cursor;

public class StatBean extends BaseBean {
    /**
     * sequence, name, tag, source, label and synced are neither written by toRecordValues nor read
     * by readFromCursor.
     */
    public String sequence = "-1";
    public int funId;
    public String name;
    public String tag;
    public String source;
    public String label;
    public String time;
    public String recordId;
    /**
     * Set to true by readFromCursor whenever the cursor is non-null.
     */
    public boolean loaded = false;
    public boolean synced = false;
    public boolean isOld = false;
    public int network = 0;
    public int opcode = 3;
    public int state = 0;
    public int retryCount = 0;
    public BaseBean next;
    public String data;


    @Override
    public String getData() {
        return data;
    }

    @Override
    public int getOpcode() {
        return opcode;
    }

    @Override
    public int getFunId() {
        return funId;
    }

    @Override
    public BaseBean getNext() {
        return next;
    }

    @Override
    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public int getState() {
        return state;
    }

    /**
     * Does nothing, since this bean has no last-time field.
     */
    @Override
    public void setLastTime(long l) {

    }


    @Override
    public void setData(String data) {
        this.data = data;
    }


    @Override
    public void setOpcode(int left) {
        this.opcode = left;
    }

    @Override
    public void setNext(BaseBean base) {
        this.next = base;
    }

    @Override
    public void setRetryCount(int v) {
        this.retryCount = v;
    }

    @Override
    public void setState(int i) {

        this.state = i;
    }

    /**
     * recordId goes to column "id". isOld is put as a Boolean, and readFromCursor reads it back as
     * an int where 1 means true.
     */
    public ContentValues toRecordValues() {
        ContentValues values = new ContentValues();
        values.put("funid", funId);
        values.put("isold", isOld);
        values.put("time", time);
        values.put("id", recordId);
        values.put("opcode", opcode);
        values.put("network", network);
        values.put("data", data);
        return values;
    }

    /**
     * A null cursor leaves the bean untouched. A column missing from the cursor keeps the field's
     * current value, and loaded becomes true even if no column matched. The cursor must already be
     * positioned on a row.
     */
    public void readFromCursor(Cursor cursor) {
        if (null != cursor) {
            int index = cursor.getColumnIndex("funid");
            if (index != -1) {
                funId = cursor.getInt(index);
            }

            index = cursor.getColumnIndex("id");
            if (index != -1) {
                recordId = cursor.getString(index);
            }

            index = cursor.getColumnIndex("network");
            if (index != -1) {
                network = cursor.getInt(index);
            }


            index = cursor.getColumnIndex("data");
            if (index != -1) {
                data = cursor.getString(index);
            }
            // opcode
            index = cursor.getColumnIndex("opcode");
            if (index != -1) {
                opcode = cursor.getInt(index);
            }
            //time
            index = cursor.getColumnIndex("time");
            if (index != -1) {
                time = cursor.getString(index);
            }

            //isold
            index = cursor.getColumnIndex("isold");
            if (index != -1) {
                isOld = cursor.getInt(index) == 1 ? true : false;
            }
            loaded = true;

        }
    }


    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }


    public void setFunId(int funId) {
        this.funId = funId;
    }
}
