/*
 * Filter that hands querying and cursor swapping to a CursorFilterClient. performFiltering runs
 * runQuery, on the worker thread that android.widget.Filter uses, and wraps the cursor with its
 * row count. publishResults then passes that cursor to changeCursor.
 */
package app.cursor;

import android.database.Cursor;
import android.widget.Filter;

class CursorFilter extends Filter {


	interface CursorFilterClient {
		CharSequence convertToString(Cursor cursor);
		Cursor runQuery(CharSequence constraint);
		Cursor getCursor();
		void changeCursor(Cursor cursor);
	}
	
	CursorFilterClient mClient;
	
	CursorFilter(CursorFilterClient client) {
		mClient = client;
	}
	
    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return mClient.convertToString((Cursor) resultValue);
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        Cursor cursor = mClient.runQuery(constraint);

        FilterResults results = new FilterResults();
        if (cursor != null) {
            results.count = cursor.getCount();
            results.values = cursor;
        } else {
            results.count = 0;
            results.values = null;
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        Cursor oldCursor = mClient.getCursor();

        // The swap is skipped when the query gave null or returned the cursor already in use, so
        // the client keeps its current cursor.
        if (results.values != null && results.values != oldCursor) {
        	mClient.changeCursor((Cursor) results.values);
        }
    }
}
