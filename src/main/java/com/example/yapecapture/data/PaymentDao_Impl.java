/*
 * Runs the SQL behind PaymentDao against payment_events. Writes and the one-shot getAllPayments go
 * through DBUtil.performSuspending as suspend calls on the database's connections. Each observe
 * method wraps a query in FlowUtil.createFlow, which reruns it whenever payment_events is written.
 * The insert adapter is built once in the constructor and binds all fourteen columns by position.
 * The two row-reading helpers turn each result row into a PaymentEventEntity and map SQL NULL to
 * Java null only for the four nullable columns.
 */
package com.example.yapecapture.data;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.reflect.KClass;

public final class PaymentDao_Impl implements PaymentDao {
    public static final Companion Companion = new Companion(null);
    /**
     * The database whose connections, transactions and invalidation tracker every method uses.
     */
    private final RoomDatabase __db;
    /**
     * Shared by every insert. Its column list and bind order must stay in step with the table
     * definition in AppDatabase_Impl.
     */
    private final EntityInsertAdapter<PaymentEventEntity> __insertAdapterOfPaymentEventEntity;

    public PaymentDao_Impl(RoomDatabase database) {
        database.getClass();
        this.__db = database;
        this.__insertAdapterOfPaymentEventEntity = new EntityInsertAdapter<PaymentEventEntity>() {
            @Override
            public String createQuery() {
                // An id of 0 becomes NULL so that SQLite assigns a new row id.
                return "INSERT OR IGNORE INTO `payment_events` (`id`,`packageName`,`title`,`text`,`amount`,`payerName`,`securityCode`,`eventTime`,`dateOnly`,`timeOnly`,`label`,`dedupHash`,`confidence`,`rawPayload`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SQLiteStatement statement, PaymentEventEntity entity) {
                statement.getClass();
                entity.getClass();
                // A new entity binds 0, which the nullif in the query turns into NULL. Any other
                // id, say 7, is inserted as is, and the row is ignored if id 7 already exists.
                statement.bindLong(1, entity.getId());
                statement.bindText(2, entity.getPackageName());
                statement.bindText(3, entity.getTitle());
                statement.bindText(4, entity.getText());
                // Nullable columns need an explicit bindNull, because calling doubleValue() on a
                // null amount would throw.
                Double amount = entity.getAmount();
                if (amount == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindDouble(5, amount.doubleValue());
                }
                String payerName = entity.getPayerName();
                if (payerName == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindText(6, payerName);
                }
                String securityCode = entity.getSecurityCode();
                if (securityCode == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindText(7, securityCode);
                }
                statement.bindLong(8, entity.getEventTime());
                statement.bindText(9, entity.getDateOnly());
                statement.bindText(10, entity.getTimeOnly());
                String label = entity.getLabel();
                if (label == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindText(11, label);
                }
                // This value drives deduplication: if a row with the same dedupHash exists, the
                // unique index makes INSERT OR IGNORE skip the whole row.
                statement.bindText(12, entity.getDedupHash());
                statement.bindLong(13, entity.getConfidence());
                // Parameter indexes are 1-based, so 14 is the last placeholder.
                statement.bindText(14, entity.getRawPayload());
            }
        };
    }

    @Override
    public Object insert(PaymentEventEntity paymentEventEntity, Continuation<? super Long> continuation) {
        // Runs as a writable call inside a transaction; the row id becomes the result when the
        // coroutine resumes.
        return DBUtil.performSuspending(this.__db, false, true, (_connection) -> {
            return insert$lambda$0(this, paymentEventEntity, (SQLiteConnection) _connection);
        }, continuation);
    }

    public static final long insert$lambda$0(PaymentDao_Impl this$0, PaymentEventEntity $entity, SQLiteConnection _connection) {
        _connection.getClass();
        // Returns the new rowid, or -1 when INSERT OR IGNORE skipped the row for a duplicate
        // dedupHash or id, so callers can tell a duplicate from a stored event.
        return this$0.__insertAdapterOfPaymentEventEntity.insertAndReturnId(_connection, $entity);
    }

    @Override
    public Flow<Integer> observeCountForRange(long since) {
        // since is inclusive, so a row whose eventTime equals since is counted; it must use the
        // same units as the stored eventTime.
        final String _sql = "\n        SELECT COUNT(*)\n        FROM payment_events\n        WHERE eventTime >= ?\n    ";
        // Not in a transaction. The table list tells the invalidation tracker which writes rerun
        // the query and emit a new value.
        return FlowUtil.createFlow(this.__db, false, new String[]{"payment_events"}, (_connection) -> {
            return observeCountForRange$lambda$1(_sql, since, (SQLiteConnection) _connection);
        });
    }

    public static final int observeCountForRange$lambda$1(String $_sql, long $since, SQLiteConnection _connection) {
        _connection.getClass();
        SQLiteStatement _stmt = _connection.prepare($_sql);
        try {
            _stmt.bindLong(1, $since);
            // COUNT(*) always yields one row, so the 0 fallback covers only a statement that
            // returns none.
            if (_stmt.step()) {
                // SQLite returns a 64-bit count, which is narrowed to int here.
                return (int) _stmt.getLong(0);
            }
            return 0;
        } finally {
            // Closed in finally, so the statement is released even when binding or stepping
            // throws.
            _stmt.close();
        }
    }

    @Override
    public Flow<List<PaymentEventEntity>> observeRecent() {
        // Newest first by eventTime, at most 50 rows; rows with equal eventTime come back in no
        // fixed order.
        String _sql = "SELECT * FROM payment_events ORDER BY eventTime DESC LIMIT 50";
        return FlowUtil.createFlow(this.__db, false, new String[]{"payment_events"}, (_connection) -> {
            return observeRecent$lambda$2(_sql, (SQLiteConnection) _connection);
        });
    }

    public static final List observeRecent$lambda$2(String $_sql, SQLiteConnection _connection) {
        _connection.getClass();
        SQLiteStatement _stmt = _connection.prepare($_sql);
        try {
            // Column positions are looked up by name once before the loop, so the column order of
            // SELECT * does not matter; a missing column throws.
            int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
            int _cursorIndexOfPackageName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "packageName");
            int _cursorIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
            int _cursorIndexOfText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text");
            int _cursorIndexOfAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "amount");
            int _cursorIndexOfPayerName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "payerName");
            int _cursorIndexOfSecurityCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "securityCode");
            int _cursorIndexOfEventTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "eventTime");
            int _cursorIndexOfDateOnly = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dateOnly");
            int _cursorIndexOfTimeOnly = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timeOnly");
            int _cursorIndexOfLabel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "label");
            int _cursorIndexOfDedupHash = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dedupHash");
            int _cursorIndexOfConfidence = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "confidence");
            int _cursorIndexOfRawPayload = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rawPayload");
            List _result = new ArrayList();
            // Each step advances one row; an empty table gives an empty list, not null.
            while (_stmt.step()) {
                long _tmpId = _stmt.getLong(_cursorIndexOfId);
                String _tmpPackageName = _stmt.getText(_cursorIndexOfPackageName);
                String _tmpTitle = _stmt.getText(_cursorIndexOfTitle);
                String _tmpText = _stmt.getText(_cursorIndexOfText);
                // Nullable columns are tested with isNull first, because getDouble on NULL would
                // give 0.0 and lose the difference between no amount and an amount of zero.
                Double _tmpAmount = _stmt.isNull(_cursorIndexOfAmount) ? null : Double.valueOf(_stmt.getDouble(_cursorIndexOfAmount));
                String _tmpPayerName = _stmt.isNull(_cursorIndexOfPayerName) ? null : _stmt.getText(_cursorIndexOfPayerName);
                String _tmpSecurityCode = _stmt.isNull(_cursorIndexOfSecurityCode) ? null : _stmt.getText(_cursorIndexOfSecurityCode);
                long _tmpEventTime = _stmt.getLong(_cursorIndexOfEventTime);
                String _tmpDateOnly = _stmt.getText(_cursorIndexOfDateOnly);
                String _tmpTimeOnly = _stmt.getText(_cursorIndexOfTimeOnly);
                String _tmpLabel = _stmt.isNull(_cursorIndexOfLabel) ? null : _stmt.getText(_cursorIndexOfLabel);
                String _tmpDedupHash = _stmt.getText(_cursorIndexOfDedupHash);
                // Stored as a 64-bit INTEGER and narrowed to int to fit the entity.
                int _tmpConfidence = (int) _stmt.getLong(_cursorIndexOfConfidence);
                String _tmpRawPayload = _stmt.getText(_cursorIndexOfRawPayload);
                PaymentEventEntity paymentEvent = new PaymentEventEntity(_tmpId, _tmpPackageName, _tmpTitle, _tmpText, _tmpAmount, _tmpPayerName, _tmpSecurityCode, _tmpEventTime, _tmpDateOnly, _tmpTimeOnly, _tmpLabel, _tmpDedupHash, _tmpConfidence, _tmpRawPayload);
                _result.add(paymentEvent);
            }
            return _result;
        } finally {
            _stmt.close();
        }
    }

    @Override
    public Flow<Double> observeTotalForRange(long since) {
        // SUM skips NULL amounts, and COALESCE turns a sum over no rows into 0. For rows at or
        // after since with amounts 12.5, NULL and 7.5 the result is 20.0; with no rows it is 0.0
        // rather than null.
        final String _sql = "\n        SELECT COALESCE(SUM(amount), 0)\n        FROM payment_events\n        WHERE eventTime >= ?\n    ";
        return FlowUtil.createFlow(this.__db, false, new String[]{"payment_events"}, (_connection) -> {
            return observeTotalForRange$lambda$3(_sql, since, (SQLiteConnection) _connection);
        });
    }

    public static final double observeTotalForRange$lambda$3(String $_sql, long $since, SQLiteConnection _connection) {
        _connection.getClass();
        SQLiteStatement _stmt = _connection.prepare($_sql);
        try {
            _stmt.bindLong(1, $since);
            // Default used only if no row comes back, since the aggregate normally returns exactly
            // one.
            double total = 0.0d;
            if (_stmt.step()) {
                total = _stmt.getDouble(0);
            }
            return total;
        } finally {
            _stmt.close();
        }
    }

    @Override
    public Flow<Double> observeDailyTotal(long since) {
        // Same SQL and binding as observeTotalForRange, so for equal since values the two flows
        // emit equal totals. Any notion of a day comes only from the since value the caller
        // passes.
        final String _sql = "\n        SELECT COALESCE(SUM(amount), 0)\n        FROM payment_events\n        WHERE eventTime >= ?\n    ";
        return FlowUtil.createFlow(this.__db, false, new String[]{"payment_events"}, (_connection) -> {
            return observeDailyTotal$lambda$4(_sql, since, (SQLiteConnection) _connection);
        });
    }

    public static final double observeDailyTotal$lambda$4(String $_sql, long $since, SQLiteConnection _connection) {
        _connection.getClass();
        SQLiteStatement _stmt = _connection.prepare($_sql);
        try {
            _stmt.bindLong(1, $since);
            double total = 0.0d;
            if (_stmt.step()) {
                total = _stmt.getDouble(0);
            }
            return total;
        } finally {
            _stmt.close();
        }
    }

    @Override
    public Object getAllPayments(Continuation<? super List<PaymentEventEntity>> continuation) {
        String _sql = "SELECT * FROM payment_events ORDER BY eventTime DESC";
        // Read-only and outside a transaction. Unlike observeRecent, it returns every row once
        // with no limit, and it does not update afterwards.
        return DBUtil.performSuspending(this.__db, true, false, (_connection) -> {
            return getAllPayments$lambda$5(_sql, (SQLiteConnection) _connection);
        }, continuation);
    }

    public static final List<PaymentEventEntity> getAllPayments$lambda$5(String $_sql, SQLiteConnection _connection) {
        _connection.getClass();
        SQLiteStatement _stmt = _connection.prepare($_sql);
        try {
            int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
            int _cursorIndexOfPackageName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "packageName");
            int _cursorIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
            int _cursorIndexOfText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text");
            int _cursorIndexOfAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "amount");
            int _cursorIndexOfPayerName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "payerName");
            int _cursorIndexOfSecurityCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "securityCode");
            int _cursorIndexOfEventTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "eventTime");
            int _cursorIndexOfDateOnly = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dateOnly");
            int _cursorIndexOfTimeOnly = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timeOnly");
            int _cursorIndexOfLabel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "label");
            int _cursorIndexOfDedupHash = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dedupHash");
            int _cursorIndexOfConfidence = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "confidence");
            int _cursorIndexOfRawPayload = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rawPayload");
            // Same row-to-entity mapping as observeRecent's helper, applied to all rows.
            List _result = new ArrayList();
            while (_stmt.step()) {
                long _tmpId = _stmt.getLong(_cursorIndexOfId);
                String _tmpPackageName = _stmt.getText(_cursorIndexOfPackageName);
                String _tmpTitle = _stmt.getText(_cursorIndexOfTitle);
                String _tmpText = _stmt.getText(_cursorIndexOfText);
                Double _tmpAmount = _stmt.isNull(_cursorIndexOfAmount) ? null : Double.valueOf(_stmt.getDouble(_cursorIndexOfAmount));
                String _tmpPayerName = _stmt.isNull(_cursorIndexOfPayerName) ? null : _stmt.getText(_cursorIndexOfPayerName);
                String _tmpSecurityCode = _stmt.isNull(_cursorIndexOfSecurityCode) ? null : _stmt.getText(_cursorIndexOfSecurityCode);
                long _tmpEventTime = _stmt.getLong(_cursorIndexOfEventTime);
                String _tmpDateOnly = _stmt.getText(_cursorIndexOfDateOnly);
                String _tmpTimeOnly = _stmt.getText(_cursorIndexOfTimeOnly);
                String _tmpLabel = _stmt.isNull(_cursorIndexOfLabel) ? null : _stmt.getText(_cursorIndexOfLabel);
                String _tmpDedupHash = _stmt.getText(_cursorIndexOfDedupHash);
                int _tmpConfidence = (int) _stmt.getLong(_cursorIndexOfConfidence);
                String _tmpRawPayload = _stmt.getText(_cursorIndexOfRawPayload);
                PaymentEventEntity paymentEvent = new PaymentEventEntity(_tmpId, _tmpPackageName, _tmpTitle, _tmpText, _tmpAmount, _tmpPayerName, _tmpSecurityCode, _tmpEventTime, _tmpDateOnly, _tmpTimeOnly, _tmpLabel, _tmpDedupHash, _tmpConfidence, _tmpRawPayload);
                _result.add(paymentEvent);
            }
            return _result;
        } finally {
            _stmt.close();
        }
    }

    @Override
    public Object updateLabel(long id, String label, Continuation<? super Unit> continuation) {
        // label binds to the first placeholder and id to the second.
        final String _sql = "UPDATE payment_events SET label = ? WHERE id = ?";
        // Writable and inside a transaction; the write to payment_events makes the observe flows
        // rerun.
        Object obj = DBUtil.performSuspending(this.__db, false, true, (_connection) -> {
            return updateLabel$lambda$6(_sql, label, id, (SQLiteConnection) _connection);
        }, continuation);
        // If the call suspended, the suspension marker is passed up so the caller resumes later;
        // otherwise the update has finished and Unit is returned.
        return obj == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? obj : Unit.INSTANCE;
    }

    public static final Unit updateLabel$lambda$6(String $_sql, String $label, long $id, SQLiteConnection _connection) {
        _connection.getClass();
        SQLiteStatement _stmt = _connection.prepare($_sql);
        try {
            // A null label writes SQL NULL, which clears any existing label.
            if ($label == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindText(1, $label);
            }
            _stmt.bindLong(2, $id);
            // A single step runs the UPDATE; an id that matches no row changes nothing and raises
            // no error.
            _stmt.step();
        } finally {
            _stmt.close();
        }
        return Unit.INSTANCE;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        /**
         * The DAO uses no type converters; AppDatabase_Impl reports this empty list for
         * PaymentDao.
         */
        public final List<KClass> getRequiredConverters() {
            return CollectionsKt.emptyList();
        }
    }
}
