/*
 * Tests how CursorFilter hands query results to its client. The anonymous client answers runQuery
 * with whatever `next` holds and records any cursor passed to changeCursor in `current`. filterFor
 * starts a filter pass and then pumps the main looper until the count callback has run. The tests
 * then check the count that was delivered and which cursor the client ends up holding.
 */
package app.cursor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The filter hands a new non-null cursor to its client and keeps the old one otherwise. */
@RunWith(RobolectricTestRunner.class)
public class CursorFilterTest {
    /**
     * Starts as an empty cursor, so the null-result test has a known previous cursor to compare
     * against.
     */
    private Cursor current = new MatrixCursor(new String[] {"name"});
    private Cursor next;
    /**
     * A value of -1 means no result has arrived yet; filterFor keeps waiting while the count is
     * negative.
     */
    private int count = -1;

    private final CursorFilter filter = new CursorFilter(new CursorFilter.CursorFilterClient() {
        public CharSequence convertToString(Cursor cursor) { return "row of " + cursor.getCount(); }
        public Cursor runQuery(CharSequence constraint) { return next; }
        public Cursor getCursor() { return current; }
        public void changeCursor(Cursor cursor) { current = cursor; }
    });

    /**
     * Polls up to 500 times, 5 ms apart, which is about 2.5 s at most. Each pass idles the main
     * looper so a result posted back to it can run and set the count.
     */
    private void filterFor(String constraint) throws InterruptedException {
        count = -1;
        // Any count the callback delivers is zero or more, so it ends the wait loop below.
        filter.filter(constraint, found -> count = found);
        for (int i = 0; i < 500 && count < 0; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aNewCursorIsCountedAndHandedOn() throws Exception {
        MatrixCursor rows = new MatrixCursor(new String[] {"name"});
        rows.addRow(new Object[] {"a"});
        rows.addRow(new Object[] {"b"});
        next = rows;
        filterFor("a");
        assertEquals(2, count);
        assertSame(rows, current);
        assertEquals("row of 2", filter.convertResultToString(rows));
    }

    @Test
    public void aNullCursorKeepsTheOldOne() throws Exception {
        // `next` is never set in this test, so runQuery returns null.
        Cursor old = current;
        filterFor("x");
        // A null result is reported as a count of 0, and changeCursor leaves the old cursor in
        // place.
        assertEquals(0, count);
        assertSame(old, current);
    }
}
