package androidx.room;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

/**
 * Maps table ids to table names and passes matches to observer a. b and c are parallel arrays:
 * b[k] is the id of name c[k].
 */
public final class e {
    public final InvalidationTracker.Observer a;
    public final Set d;
    public final int[] b;
    public final String[] c;

    public e(InvalidationTracker.Observer observer, int[] tableIds, String[] tableNames) {
        this.a = observer;
        this.b = tableIds;
        this.c = tableNames;
        // The parallel arrays must be the same length, otherwise construction fails.
        if (tableIds.length != tableNames.length) {
            Intrinsics.throwIllegalState("Check failed.");
            throw null;
        }
        // single-table case reuses this set instead of building a new one
        this.d = tableNames.length != 0 ? SetsKt.setOf(tableNames[0]) : SetsKt.emptySet();
    }

    public final InvalidationTracker.Observer a() {
        return this.a;
    }

    public final int[] b() {
        return this.b;
    }

    /**
     * Takes Integer ids and collects the names whose id is in the set. Example: b={4,7},
     * c={"x","y"}, set={7} gives {"y"}. The observer is called only when something matched.
     */
    public final void c(Set set) {
        Set<String> set2;
        if (this.b.length != 0) {
            if (this.b.length != 1) {
                Set builder = SetsKt.createSetBuilder();
                int i2 = 0;
                for (int i3 : this.b) {
                    int i4 = i2 + 1;
                    if (set.contains(Integer.valueOf(i3))) {
                        builder.add(this.c[i2]);
                    }
                    i2 = i4;
                }
                set2 = SetsKt.build(builder);
            } else {
                // The one-table path reuses the cached set d instead of building a new one.
                set2 = set.contains(Integer.valueOf(this.b[0])) ? this.d : SetsKt.emptySet();
            }
        } else {
            set2 = SetsKt.emptySet();
        }
        if (!set2.isEmpty()) {
            this.a.onInvalidated(set2);
        }
    }

    /**
     * Takes names and matches them case-insensitively, adding the stored spelling. For example,
     * "USERS" against stored "users" yields "users". An input name matching nothing is dropped.
     */
    public final void d(Set set) {
        Set set2;
        if (this.c.length != 0) {
            if (this.c.length != 1) {
                Set builder = SetsKt.createSetBuilder();
                for (Object obj : set) {
                    String[] strArr = this.c;
                    int length = strArr.length;
                    int i = 0;
                    while (true) {
                        if (i < length) {
                            String str = strArr[i];
                            if (StringsKt.equals(str, (String) obj, true)) {
                                builder.add(str);
                                break;
                            }
                            i++;
                        } else {
                            break;
                        }
                    }
                }
                set2 = SetsKt.build(builder);
            } else {
                Iterable iterable = set;
                boolean matched = false;
                // An empty collection skips iteration, so matched stays false.
                if (!(iterable instanceof Collection) || !((Collection) iterable).isEmpty()) {
                    Iterator it = iterable.iterator();
                    while (it.hasNext()) {
                        if (StringsKt.equals((String) it.next(), this.c[0], true)) {
                            matched = true;
                            break;
                        }
                    }
                }
                set2 = matched ? this.d : SetsKt.emptySet();
            }
        } else {
            set2 = SetsKt.emptySet();
        }
        if (!set2.isEmpty()) {
            this.a.onInvalidated(set2);
        }
    }
}
