/*
 * Base for statistics records that map annotated fields to and from Android ContentValues by
 * reflection, and that can be chained through getNext/setNext. A subclass's @Table names its
 * table, and each @Column field becomes one entry keyed by its column name. toContentValues also
 * adds the table name under "TableName", which fillFields checks when reading back. Subclasses
 * supply data, opcode, function id, retry count and state.
 */
package app.stats;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import orm.Column;
import orm.Key;
import orm.Table;

import java.lang.reflect.Field;

public abstract class BaseBean {
    public int bizId;
    public boolean modified = false;

    public void fillFields(ContentValues values) {
        Class<?> cls = getClass();
        Table table = cls.getAnnotation(Table.class);
        if (table == null || !TextUtils.equals(values.getAsString("TableName"), table.value())) {
            Log.e("BaseBean", "fillField: no table " + table + "\t" +
                    values.getAsString("TableName"));
        }
        try {
            // getDeclaredFields lists only the runtime class's own fields, so inherited fields are
            // never filled.
            Field[] fields = cls.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    String name = column.value();
                    String value = values.getAsString(name);
                    if (field.getType() == int.class) {
                        field.set(this, Integer.parseInt(value));
                    } else if (field.getType() == long.class) {
                        field.set(this, Long.parseLong(value));
                    } else if (field.getType() == float.class) {
                        field.set(this, Float.parseFloat(value));
                    } else if (field.getType() == boolean.class) {
                        field.set(this, Boolean.parseBoolean(value));
                    } else {
                        field.set(this, value);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("BaseBean", "fillField: " + e);
        }
    }

    public abstract String getData();

    public abstract int getOpcode();

    public abstract int getFunId();

    public abstract BaseBean getNext();

    public abstract int getRetryCount();

    public abstract int getState();

    /**
     * Clears the top two bits. Example: 0xC0000005 gives 5.
     */
    public static int stripFlags(int mask) {
        return mask & 0x3FFFFFFF;
    }

    public abstract void setLastTime(long l);

    public abstract void setData(String data);

    public abstract void setOpcode(int left);

    public abstract void setNext(BaseBean base);

    public abstract void setRetryCount(int v);

    public abstract void setState(int i);


    /**
     * Subclasses may override this to return their own id.
     */
    public int getBizId() {
        return bizId;
    }


    public boolean isDiscardable() {
        return false;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }


    /**
     * 获取表内容, 返回的Value包含了表名的值, key的值为 TableName
     */
    public ContentValues toContentValues() {

        ContentValues values = new ContentValues();
        Class<? extends BaseBean> cls = getClass();
        Table table = cls.getAnnotation(Table.class);
        if (table != null) {
            values.put("TableName", table.value());
        }
        Field[] fields = cls.getDeclaredFields();
        for (Field f : fields) {
            f.setAccessible(true);
            Column column = f.getAnnotation(Column.class);
            if (column != null) {
                String key = column.value();
                try {
                    // Every value is stored as a string, so a null field becomes the text "null".
                    // A field that cannot be read is printed and skipped.
                    String value = String.valueOf(f.get(this));
                    Key p = f.getAnnotation(Key.class);
                    if (p != null && p.isPrimaryKey()) {
                        values.put(key, value);
                    } else {
                        values.put(key, value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return values;
    }
}
