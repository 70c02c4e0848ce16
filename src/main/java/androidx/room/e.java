package androidx.room;

import java.util.Iterator;
import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

/**
 * Maps table ids to table names and passes matches to the observer. tableIds and tableNames are
 * parallel arrays: tableIds[k] is the id of name tableNames[k].
 */
public final class e {
    public final InvalidationTracker.Observer observer;
    public final Set<String> singleTableSet;
    public final int[] tableIds;
    public final String[] tableNames;

    public e(InvalidationTracker.Observer observer, int[] tableIds, String[] tableNames) {
        this.observer = observer;
        this.tableIds = tableIds;
        this.tableNames = tableNames;
        // The parallel arrays must be the same length, otherwise construction fails.
        if (tableIds.length != tableNames.length) {
            throw new IllegalStateException("Check failed.");
        }
        // single-table case reuses this set instead of building a new one
        this.singleTableSet = tableNames.length != 0 ? SetsKt.setOf(tableNames[0]) : SetsKt.emptySet();
    }

    public final InvalidationTracker.Observer getObserver() {
        return this.observer;
    }

    public final int[] getTableIds() {
        return this.tableIds;
    }

    /**
     * Takes Integer ids and collects the names whose id is in the set. Example: tableIds={4,7},
     * tableNames={"x","y"}, invalidatedTableIds={7} gives {"y"}. The observer is called only
     * when something matched.
     */
    public final void notifyByTableIds(Set<Integer> invalidatedTableIds) {
        Set<String> invalidatedTables;
        if (this.tableIds.length != 0) {
            if (this.tableIds.length != 1) {
                Set<String> builder = SetsKt.createSetBuilder();
                int index = 0;
                for (int tableId : this.tableIds) {
                    if (invalidatedTableIds.contains(Integer.valueOf(tableId))) {
                        builder.add(this.tableNames[index]);
                    }
                    index++;
                }
                invalidatedTables = SetsKt.build(builder);
            } else {
                // The one-table path reuses the cached singleTableSet instead of building a new one.
                invalidatedTables = invalidatedTableIds.contains(Integer.valueOf(this.tableIds[0])) ? this.singleTableSet : SetsKt.emptySet();
            }
        } else {
            invalidatedTables = SetsKt.emptySet();
        }
        if (!invalidatedTables.isEmpty()) {
            this.observer.onInvalidated(invalidatedTables);
        }
    }

    /**
     * Takes names and matches them case-insensitively, adding the stored spelling. For example,
     * "USERS" against stored "users" yields "users". An input name matching nothing is dropped.
     */
    public final void notifyByTableNames(Set<String> invalidatedTableNames) {
        Set<String> invalidatedTables;
        if (this.tableNames.length != 0) {
            if (this.tableNames.length != 1) {
                Set<String> builder = SetsKt.createSetBuilder();
                for (String invalidated : invalidatedTableNames) {
                    String[] names = this.tableNames;
                    int length = names.length;
                    int i = 0;
                    while (true) {
                        if (i < length) {
                            String name = names[i];
                            if (StringsKt.equals(name, invalidated, true)) {
                                builder.add(name);
                                break;
                            }
                            i++;
                        } else {
                            break;
                        }
                    }
                }
                invalidatedTables = SetsKt.build(builder);
            } else {
                boolean matched = false;
                // An empty set skips iteration, so matched stays false.
                if (!invalidatedTableNames.isEmpty()) {
                    Iterator<String> it = invalidatedTableNames.iterator();
                    while (it.hasNext()) {
                        if (StringsKt.equals(it.next(), this.tableNames[0], true)) {
                            matched = true;
                            break;
                        }
                    }
                }
                invalidatedTables = matched ? this.singleTableSet : SetsKt.emptySet();
            }
        } else {
            invalidatedTables = SetsKt.emptySet();
        }
        if (!invalidatedTables.isEmpty()) {
            this.observer.onInvalidated(invalidatedTables);
        }
    }
}
