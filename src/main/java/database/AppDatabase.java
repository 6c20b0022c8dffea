package database;

import android.content.Context;

import androidx.room.Room;

import log.Logger;

/**
 * Holds the app's database. {@link #init} is called once when the app starts; after that
 * {@link #getDatabase()} gives the open database, opening it again when it was closed.
 */
public final class AppDatabase {

    private static final String DB_NAME = "linkus.db";

    private static volatile AppDatabase instance;

    private Context context;

    private LinkusDatabase database;

    private AppDatabase() {
    }

    public static AppDatabase getInstance() {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    instance = new AppDatabase();
                }
            }
        }
        return instance;
    }

    /**
     * Opens the database. oldVersion is the app version that ran before this start, null on a
     * fresh install.
     */
    public synchronized void init(Context context, String oldVersion) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Logger.info("AppDatabase init, previous app version=%s", oldVersion);
        open();
    }

    /**
     * The open database, or null before {@link #init} ran. A database closed by
     * {@link #closeDb()} is opened again here.
     */
    public synchronized LinkusDatabase getDatabase() {
        if (database == null && context != null) {
            open();
        }
        return database;
    }

    /**
     * Closes the database, e.g. before its file is renamed. The next {@link #getDatabase()} opens
     * it again.
     */
    public synchronized void closeDb() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    /**
     * Opens the database again after an error; a database still open is closed first.
     */
    public synchronized void reopenDb() {
        closeDb();
        if (context != null) {
            open();
        }
    }

    /**
     * Deletes the data of the logged-in session (login result, configuration, extensions,
     * routes, versions, ...). Saved accounts stay.
     */
    public void clearAll() {
        LinkusDatabase db = getDatabase();
        if (db != null) {
            db.clearLoginData();
        }
    }

    private void open() {
        database = Room.databaseBuilder(context, LinkusDatabase.class, DB_NAME)
                // The managers read and write on whatever thread they run on, the main one too.
                .allowMainThreadQueries()
                .fallbackToDestructiveMigration()
                .build();
    }
}
