/*
 * Adapts an Android Cursor into an Iterator, and subclasses turn the current row into an item
 * through getObjectForCurrent. next advances and then reads, so full iteration needs the cursor to
 * sit before its first row. A fresh query cursor starts there, and
 * resetCursorToPositionBeforeFirst puts it back. After reset moves to the first row, next begins
 * at the second row. getForIndex moves the same cursor, which shifts where next continues.
 */
package com.client.sdk.android.internal.database;

import android.database.Cursor;

import java.util.Iterator;

public abstract class CursorIterator<T> implements Iterator<T>
{
    protected Cursor cursor;

    public CursorIterator(Cursor cursor)
    {
        this.cursor = cursor;
    }

    //Implement this method to return an item
    protected abstract T getObjectForCurrent();

    @Override
    public boolean hasNext()
    {
        return cursor != null && !cursor.isClosed() && !cursor.isAfterLast() && !cursor.isLast();
    }

    @Override
    public T next()
    {
        // Returns null instead of throwing NoSuchElementException when no row is left.
        T object = null;

        if (hasNext())
        {
            cursor.moveToNext();
            object = getObjectForCurrent();
        }

        return object;
    }

    @Override
    public void remove()
    {
        //Not supported/required
        throw new RuntimeException("Unsupported operation");
    }

    public T getForIndex(int index)
    {
        T object = null;

        if (index >= 0 && index < getCount())
        {
            cursor.moveToPosition(index);
            object = getObjectForCurrent();
        }

        return object;
    }

    public void close()
    {
        if (isOpen())
        {
            cursor.close();
        }
    }

    public boolean isOpen()
    {
        return cursor != null && !cursor.isClosed();
    }

    public void reset()
    {
        if (isOpen())
        {
            cursor.moveToFirst();
        }
    }

    public void resetCursorToPositionBeforeFirst()
    {
        if (isOpen())
        {
            cursor.moveToPosition(-1);
        }
    }

    public int getCount()
    {
        return isOpen() ? cursor.getCount() : 0;
    }
}
