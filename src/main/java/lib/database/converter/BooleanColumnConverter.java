/*
 * Maps a Boolean field to an INTEGER column, storing 1 or 0 and keeping null as SQL null in both
 * directions.
 */
package lib.database.converter;

import android.database.Cursor;

import lib.database.sqlite.ColumnDbType;

public class BooleanColumnConverter implements ColumnConverter<Boolean> {

    @Override
    public Boolean getFieldValue(Cursor cursor, int index) {
        if (cursor.isNull(index)) {
            return null;
        }
        // Only 1 reads as true; any other non-null integer, such as 2 or -1, reads as false.
        return cursor.getInt(index) == 1;
    }

    @Override
    public Object fieldValue2DbValue(Boolean fieldValue) {
        if (fieldValue == null) {
            return null;
        }
        return fieldValue ? 1 : 0;
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.INTEGER;
    }
}
