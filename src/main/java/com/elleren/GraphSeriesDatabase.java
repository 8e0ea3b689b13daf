/*
 * Stores the graph series layout in a SQLite table, one row per series with an id, name, colour
 * and division. Building the helper opens a writable database. If a settings flag asks for
 * defaults, or the table is empty, it replaces every row with four default series in two
 * divisions. Each add, delete or update sets the application's graph-series-changed flag.
 * getSeries returns all rows sorted by division. A separate static list of series names, sorted
 * without regard to case, is kept for pickers.
 */
package com.elleren;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.util.Log;

import com.dtadroid.pro.R;

import java.util.Arrays;

public class GraphSeriesDatabase extends SQLiteOpenHelper {
    private static final String logTag = GraphSeriesDatabase.class.getName();
    private static String[] seriesNames = new String[0];
    private SQLiteDatabase database;

    public GraphSeriesDatabase(Context context) {
        super(context, "graphseries.db", null, 1);
        // On the first run this call triggers onCreate, which sets the should-default flag, so a
        // new database gets the defaults below.
        this.database = this.getWritableDatabase();
        // A reset happens when the stored flag is set or when the row count is zero.
        if (AppSettings.getBoolean(R.string.prefkey_graph_settings_should_default) || this.database.compileStatement("SELECT COUNT(*) FROM table_layouts").simpleQueryForLong() == 0L) {
            // The where clause "1" matches every row, so any old layout is removed before the four
            // defaults are inserted.
            this.database.delete("table_layouts", "1", null);
            this.addSeries("RPM", Color.LTGRAY, 1);
            this.addSeries("MAP", Color.CYAN, 1);
            this.addSeries("CLT", Color.YELLOW, 2);
            this.addSeries("O2", Color.GREEN, 2);
            // The defaults use divisions 1 and 2, so the stored division count is set to 2 to
            // match.
            AppSettings.setGraphDivisionCount(2);
        }
        // The flag is cleared on every open, so a requested reset runs only once.
        AppSettings.setGraphSettingsShouldDefault(false);
    }

    public static void setSeriesNames(String[] names) {
        // Copies into a new array before sorting, so the caller's array keeps its order. For
        // example, {"rpm","MAP","clt"} is stored as {"clt","MAP","rpm"}.
        GraphSeriesDatabase.seriesNames = new String[names.length];
        int i = 0;
        while (i < names.length) {
            GraphSeriesDatabase.seriesNames[i] = names[i];
            ++i;
        }
        Arrays.sort(seriesNames, String.CASE_INSENSITIVE_ORDER);
    }

    public static String[] getSeriesNames() {
        return seriesNames;
    }

    public final long addSeries(String name, int color, int division) {
        ContentValues args = new ContentValues();
        args.put("name", name);
        args.put("colour", color);
        args.put("division", division);
        ElleRenApplication.setGraphSeriesChanged(true);
        // Returns the new row id, or -1 if SQLite rejects the insert.
        return this.database.insert("table_layouts", null, args);
    }

    public final int deleteSeries(int id) {
        ElleRenApplication.setGraphSeriesChanged(true);
        // Returns the number of rows deleted, which is 0 when no row has that id.
        return database.delete("table_layouts", "_id=" + id, null);
    }

    public final int updateSeriesName(int id, String name) {
        ContentValues args = new ContentValues();
        args.put("name", name);
        int result = this.database.update("table_layouts", args, "_id='" + id + "'", null);
        Log.d(logTag, "updateSeriesName() affected qty rows: " + result);
        ElleRenApplication.setGraphSeriesChanged(true);
        return result;
    }

    public final int updateSeriesColour(int id, int color) {
        ContentValues args = new ContentValues();
        args.put("colour", color);
        int result = database.update("table_layouts", args, "_id='" + id + "'", null);
        Log.d(logTag, "updateSeriesColour() affected qty rows: " + result);
        ElleRenApplication.setGraphSeriesChanged(true);
        return result;
    }

    public final int updateSeriesDivision(int id, int division) {
        ContentValues args = new ContentValues();
        args.put("division", division);
        int qtyUpdatedRows = this.database.update("table_layouts", args, "_id='" + id + "'", null);
        Log.d(logTag, "updateSeriesDivision() affected qty rows: " + qtyUpdatedRows);
        ElleRenApplication.setGraphSeriesChanged(true);
        return qtyUpdatedRows;
    }

    public final GraphSeries[] getSeries() {
        // With no column list, columns arrive in table order _id, name, colour, division, and the
        // index reads below depend on that order. Rows in the same division come back in no set
        // order.
        Cursor cursor = this.database.query("table_layouts", null, null, null, null, null, "division ASC");
        cursor.moveToFirst();
        int index = 0;
        GraphSeries[] graphSeriesArray = new GraphSeries[cursor.getCount()];
        // For an empty table the array has length 0 and the loop body never runs.
        while (!cursor.isAfterLast() && index < graphSeriesArray.length) {
            graphSeriesArray[index] = new GraphSeries(this, cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3));
            ++index;
            cursor.moveToNext();
        }
        cursor.close();
        return graphSeriesArray;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE table_layouts (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, colour INTEGER, division INTEGER )");
        // Tells the constructor, which runs after this, to insert the default series into the new
        // table.
        AppSettings.setGraphSettingsShouldDefault(true);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
}
