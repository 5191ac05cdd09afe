/*
 * Opens the app's SQLite database at version 1 and reads categories and tracks from it; the only
 * write sets a track's favorite flag. The first time the helper opens the database,
 * SQLiteOpenHelper calls onCreate, which builds the schema by running each statement of
 * assets/database.sql. Every track query goes through queryMusic, which maps rows to Music by
 * fixed column positions: id, title, src, favorite.
 */
package com.sylevel.aliensounds.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sylevel.aliensounds.Modules.Categories;
import com.sylevel.aliensounds.Modules.Music;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * The app's database: categories and their tracks, made on first use from assets/database.sql.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "aliensounds.db";
    /**
     * The column order here sets the cursor indexes 0 to 3 that queryMusic reads. Reordering it
     * makes every track query fill the wrong fields.
     */
    private static final String MUSIC_COLUMNS = "SELECT id, title, src, favorite FROM music";
    private final Context context;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try (InputStream in = context.getAssets().open("database.sql")) {
            // Statements split only where a semicolon is followed by optional whitespace and a
            // line break. A semicolon with more text after it on the same line stays inside the
            // statement. execSQL then runs one statement per call.
            Scanner statements = new Scanner(in, "UTF-8").useDelimiter(";\\s*\n");
            while (statements.hasNext()) {
                db.execSQL(statements.next());
            }
        } catch (IOException e) {
            // Rethrown as an unchecked exception because onCreate cannot declare IOException, so
            // creating the database fails instead of going on without tables.
            throw new IllegalStateException("assets/database.sql can't be read", e);
        }
    }

    /**
     * Runs only when the version passed to the constructor is higher than the stored one, which
     * never happens while it stays at 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<Categories> getCategories() {
        ArrayList<Categories> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT id, title FROM categories ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                list.add(new Categories(cursor.getInt(0), cursor.getString(1)));
            }
        }
        return list;
    }

    public ArrayList<Music> getMusic() {
        return queryMusic(MUSIC_COLUMNS + " ORDER BY id");
    }

    public ArrayList<Music> getMusicByCatId(int catId) {
        // The category id is passed as a bound argument and is never spliced into the SQL text.
        return queryMusic(MUSIC_COLUMNS + " WHERE cat_id = ? ORDER BY id", String.valueOf(catId));
    }

    public ArrayList<Music> getMusicFavorite() {
        return queryMusic(MUSIC_COLUMNS + " WHERE favorite = 1 ORDER BY id");
    }

    /**
     * The tracks whose lower-cased titles hold the given lower-cased text.
     */
    public ArrayList<Music> getMusicByTitle(String text) {
        // Only the title is lower-cased here, so the caller must pass lower-case text. For
        // example, "ufo" matches "UFO Signals", but "UFO" matches nothing.
        return queryMusic(MUSIC_COLUMNS + " WHERE instr(lower(title), ?) > 0 ORDER BY id", text);
    }

    public void updateMusicFavorite(int favorite, int id) {
        ContentValues values = new ContentValues();
        values.put("favorite", favorite);
        // Matches on the id. An id with no row changes nothing, and the ignored row count means no
        // error is reported.
        getWritableDatabase().update("music", values, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * The args bind in order to the ? marks; with no args, the empty varargs array binds nothing.
     * Try-with-resources closes the cursor after the loop.
     */
    private ArrayList<Music> queryMusic(String sql, String... args) {
        ArrayList<Music> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                list.add(new Music(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3)));
            }
        }
        return list;
    }
}
