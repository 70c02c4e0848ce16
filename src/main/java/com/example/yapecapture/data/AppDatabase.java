/*
 * Holds the app's single Room database for payment events and hands out its DAO. getInstance
 * builds the database at most once, on the application context and under a lock, and every later
 * call returns the cached instance.
 */
package com.example.yapecapture.data;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class AppDatabase extends RoomDatabase {
    public static final Companion Companion = new Companion(null);
    /**
     * Volatile so that a thread reading it outside the lock sees a fully built database.
     */
    private static volatile AppDatabase INSTANCE;

    public abstract PaymentDao paymentDao();

    public static AppDatabase getInstance(Context context) {
        return Companion.getInstance(context);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final AppDatabase getInstance(Context context) {
            context.getClass();
            AppDatabase database = AppDatabase.INSTANCE;
            if (database == null) {
                AppDatabase instance;
                synchronized (this) {
                    // Checked again inside the lock, so a thread that waited here returns the
                    // instance another thread built instead of opening a second database.
                    if (AppDatabase.INSTANCE != null) return AppDatabase.INSTANCE;
                    // The application context keeps this long-lived singleton from holding on to
                    // an Activity or Service.
                    Context applicationContext = context.getApplicationContext();
                    applicationContext.getClass();
                    instance = Room.databaseBuilder(applicationContext, AppDatabase.class, "yape_capture_db").build();
                    AppDatabase.INSTANCE = instance;
                }
                return instance;
            }
            return database;
        }
    }
}
