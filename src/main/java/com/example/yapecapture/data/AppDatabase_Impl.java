/*
 * Backs AppDatabase with a concrete Room database of one table, payment_events, and lazily creates
 * the PaymentDao_Impl that queries it. When Room opens the file, the open delegate creates the
 * table and its unique dedupHash index on first use. On later opens it checks the stored schema
 * against the expected columns. On every open it starts the invalidation tracker, so observed
 * queries rerun after writes to payment_events. The DAO, the tracker and the clear operation all
 * work on that one table name.
 */
package com.example.yapecapture.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Built on the first paymentDao() call and reused afterwards, so every caller shares one DAO
     * bound to this database.
     */
    private final Lazy _paymentDao = LazyKt.lazy(() -> {
        return _paymentDao$lambda$0(this);
    });

    public static final PaymentDao_Impl _paymentDao$lambda$0(AppDatabase_Impl this$0) {
        return new PaymentDao_Impl(this$0);
    }

    @Override
    public androidx.room.InvalidationTracker createInvalidationTracker() {
        Map<String, String> shadowTablesMap = new LinkedHashMap<>();
        Map<String, Set<String>> viewTables = new LinkedHashMap<>();
        // Registering payment_events here is what lets the DAO's flows emit again after inserts or
        // label updates; no shadow tables or views are tracked.
        return new androidx.room.InvalidationTracker(this, shadowTablesMap, viewTables, "payment_events");
    }

    @Override
    public void clearAllTables() {
        // Deletes every row of the only table and keeps the schema.
        super.performClear(false, "payment_events");
    }

    @Override
    public RoomOpenDelegate createOpenDelegate() {
        // Schema version 1; the first string is the same value written into room_master_table
        // below, so a later open can tell whether the stored schema matches.
        return new RoomOpenDelegate(1, "9c3567647cccb26dfb74fafe77736ba8", "94abcc18e21db141e53915be731ee9f8") {
            @Override
            public void createAllTables(SQLiteConnection connection) {
                connection.getClass();
                // An id of 0 on insert becomes a fresh AUTOINCREMENT id. amount, payerName,
                // securityCode and label are the only nullable columns, which matches the null
                // checks in the DAO's bind and read code.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `payment_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `packageName` TEXT NOT NULL, `title` TEXT NOT NULL, `text` TEXT NOT NULL, `amount` REAL, `payerName` TEXT, `securityCode` TEXT, `eventTime` INTEGER NOT NULL, `dateOnly` TEXT NOT NULL, `timeOnly` TEXT NOT NULL, `label` TEXT, `dedupHash` TEXT NOT NULL, `confidence` INTEGER NOT NULL, `rawPayload` TEXT NOT NULL)");
                // The unique index rejects a second row with an equal dedupHash, and the DAO's
                // INSERT OR IGNORE turns that rejection into a skipped insert.
                SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_payment_events_dedupHash` ON `payment_events` (`dedupHash`)");
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 holds the identity string that later opens compare against.
                SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9c3567647cccb26dfb74fafe77736ba8')");
            }

            @Override
            public void dropAllTables(SQLiteConnection connection) {
                connection.getClass();
                // Only payment_events is dropped; room_master_table is left for Room to manage.
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `payment_events`");
            }

            @Override
            public void onCreate(SQLiteConnection connection) {
                connection.getClass();
            }

            @Override
            public void onOpen(SQLiteConnection connection) {
                connection.getClass();
                // Runs on every open so that the tracker set up in createInvalidationTracker
                // watches this connection.
                AppDatabase_Impl.this.internalInitInvalidationTracker(connection);
            }

            @Override
            public void onPreMigrate(SQLiteConnection connection) {
                connection.getClass();
                DBUtil.dropFtsSyncTriggers(connection);
            }

            @Override
            public void onPostMigrate(SQLiteConnection connection) {
                connection.getClass();
            }

            @Override
            public RoomOpenDelegate.ValidationResult onValidateSchema(SQLiteConnection connection) {
                connection.getClass();
                // Expected columns in declaration order. Each Column gives the name, the SQL type,
                // the NOT NULL flag and the primary-key position, and id is the only key column,
                // at position 1.
                Map<String, TableInfo.Column> columns = new LinkedHashMap<>();
                columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                columns.put("packageName", new TableInfo.Column("packageName", "TEXT", true, 0, null, 1));
                columns.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                columns.put("text", new TableInfo.Column("text", "TEXT", true, 0, null, 1));
                columns.put("amount", new TableInfo.Column("amount", "REAL", false, 0, null, 1));
                columns.put("payerName", new TableInfo.Column("payerName", "TEXT", false, 0, null, 1));
                columns.put("securityCode", new TableInfo.Column("securityCode", "TEXT", false, 0, null, 1));
                columns.put("eventTime", new TableInfo.Column("eventTime", "INTEGER", true, 0, null, 1));
                columns.put("dateOnly", new TableInfo.Column("dateOnly", "TEXT", true, 0, null, 1));
                columns.put("timeOnly", new TableInfo.Column("timeOnly", "TEXT", true, 0, null, 1));
                columns.put("label", new TableInfo.Column("label", "TEXT", false, 0, null, 1));
                columns.put("dedupHash", new TableInfo.Column("dedupHash", "TEXT", true, 0, null, 1));
                columns.put("confidence", new TableInfo.Column("confidence", "INTEGER", true, 0, null, 1));
                columns.put("rawPayload", new TableInfo.Column("rawPayload", "TEXT", true, 0, null, 1));
                Set<TableInfo.ForeignKey> foreignKeys = new LinkedHashSet<>();
                Set<TableInfo.Index> indices = new LinkedHashSet<>();
                // Must match the CREATE UNIQUE INDEX above: unique, on dedupHash, ascending.
                indices.add(new TableInfo.Index("index_payment_events_dedupHash", true, CollectionsKt.listOf("dedupHash"), CollectionsKt.listOf("ASC")));
                TableInfo expected = new TableInfo("payment_events", columns, foreignKeys, indices);
                TableInfo existing = TableInfo.Companion.read(connection, "payment_events");
                // Any difference in columns, nullability, key or index fails validation. For
                // example, amount read back as NOT NULL gives a failed result whose message prints
                // both schemas, and Room rejects the open.
                if (!expected.equals(existing)) {
                    return new RoomOpenDelegate.ValidationResult(false, "payment_events(com.example.yapecapture.data.PaymentEventEntity).\n Expected:\n" + expected + "\n Found:\n" + existing);
                }
                return new RoomOpenDelegate.ValidationResult(true, null);
            }
        };
    }

    @Override
    public Map<KClass<?>, List<KClass<?>>> getRequiredTypeConverterClasses() {
        Map<KClass, List<KClass>> map = new LinkedHashMap<>();
        // The DAO needs no type converters, so its entry is an empty list.
        map.put(Reflection.getOrCreateKotlinClass(PaymentDao.class), PaymentDao_Impl.Companion.getRequiredConverters());
        return (Map) map;
    }

    @Override
    public Set<KClass<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecClasses() {
        // No auto-migration specs are declared for this schema.
        return new LinkedHashSet<>();
    }

    @Override
    public List<Migration> createAutoMigrations(Map<KClass<? extends AutoMigrationSpec>, ? extends AutoMigrationSpec> autoMigrationSpecs) {
        autoMigrationSpecs.getClass();
        return new ArrayList<>();
    }

    @Override
    public PaymentDao paymentDao() {
        // getValue creates the DAO on the first call only and returns the same one afterwards.
        return (PaymentDao) this._paymentDao.getValue();
    }
}
