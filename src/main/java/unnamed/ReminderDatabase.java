/*
 * Stores reminders in a SQLite table keyed by programme id and user hash, and hands each user's
 * list out through an RxJava BehaviorSubject cached per user hash. insert and delete change the
 * table and then call refresh. refresh first deletes that user's rows whose time has passed, then
 * pushes a freshly queried list, sorted by time, to the subject. getReminders creates the subject
 * on its first request, seeded with a query, so a subscriber gets the current list at once. One
 * instance exists per process, built on the application context.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.subjects.BehaviorSubject;

/**
 * The stored reminders, one table keyed by user hash and programme id. Each user's reminders are
 * published in a subject that every change refreshes; a reminder whose time has passed is dropped
 * on refresh.
 */
public class ReminderDatabase extends SQLiteOpenHelper {
    /**
     * Built lazily under getInstance's lock. Holding the application context rather than an
     * activity keeps the instance from pinning a screen.
     */
    private static ReminderDatabase instance;

    /**
     * Subjects cached by user hash, guarded by this object's lock through the synchronized
     * getReminders and refresh.
     */
    private final Map<Integer, BehaviorSubject<ArrayList<Reminder>>> reminders = new HashMap<>();

    private ReminderDatabase(Context context) {
        // Schema version 1: onCreate builds the table in a new file, and onUpgrade does nothing.
        super(context, "reminders.db", null, 1);
    }

    public static synchronized ReminderDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new ReminderDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE reminders (id INTEGER, user_hash INTEGER, title TEXT, time INTEGER,"
                + " PRIMARY KEY (id, user_hash))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(Reminder reminder) {
        ContentValues values = new ContentValues();
        values.put("id", reminder.getId());
        values.put("user_hash", reminder.getUserHash());
        values.put("title", reminder.getTitle());
        values.put("time", reminder.getTime().getMillis());
        // CONFLICT_REPLACE overwrites a row with the same id and user hash, so setting a reminder
        // twice for one programme keeps one row with the newer title and time.
        getWritableDatabase().insertWithOnConflict("reminders", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        refresh(reminder.getUserHash());
    }

    public void delete(int userHash, int id) {
        getWritableDatabase().delete("reminders", "user_hash = ? AND id = ?",
                new String[]{String.valueOf(userHash), String.valueOf(id)});
        refresh(userHash);
    }

    public synchronized BehaviorSubject<ArrayList<Reminder>> getReminders(int userHash) {
        BehaviorSubject<ArrayList<Reminder>> subject = reminders.get(userHash);
        if (subject == null) {
            // The seed list comes straight from query, without refresh's removal of past rows, so
            // it can hold reminders already due until the next refresh.
            subject = BehaviorSubject.create(query(userHash));
            reminders.put(userHash, subject);
        }
        return subject;
    }

    public synchronized void refresh(int userHash) {
        // Times are epoch milliseconds. A reminder at 1000 is removed once the clock reads 1001 or
        // later, while one at exactly the current millisecond stays.
        getWritableDatabase().delete("reminders", "user_hash = ? AND time < ?",
                new String[]{String.valueOf(userHash), String.valueOf(System.currentTimeMillis())});
        getReminders(userHash).onNext(query(userHash));
    }

    private ArrayList<Reminder> query(int userHash) {
        ArrayList<Reminder> result = new ArrayList<>();
        // Columns are read by index in this order: id 0, title 1, time 2. Ordering by time puts
        // the earliest reminder first.
        try (Cursor cursor = getReadableDatabase().query("reminders", new String[]{"id", "title", "time"},
                "user_hash = ?", new String[]{String.valueOf(userHash)}, null, null, "time")) {
            while (cursor.moveToNext()) {
                Reminder reminder = new Reminder();
                reminder.setId(cursor.getInt(0));
                reminder.setTitle(cursor.getString(1));
                reminder.setTime(new DateTime(cursor.getLong(2)));
                reminder.setUserHash(userHash);
                result.add(reminder);
            }
        }
        return result;
    }
}
