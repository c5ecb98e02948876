/*
 * A contract for converting one field type between a Cursor column, a value to store, and its
 * column type.
 */
package lib.database.converter;

import android.database.Cursor;

import lib.database.sqlite.ColumnDbType;

public interface ColumnConverter<T> {

    T getFieldValue(Cursor cursor, int index);

    Object fieldValue2DbValue(T fieldValue);

    ColumnDbType getColumnDbType();
}
