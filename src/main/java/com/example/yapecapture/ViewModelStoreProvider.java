/*
 * Returns the activity's view model store when invoked, so a lazy view model lookup reads the
 * store only when it needs it.
 */
package com.example.yapecapture;

import androidx.activity.ComponentActivity;
import kotlin.jvm.internal.Lambda;
import androidx.lifecycle.ViewModelStore;
import kotlin.jvm.functions.Function0;

public final class ViewModelStoreProvider extends Lambda implements Function0 {
    public final ComponentActivity activity;

    public ViewModelStoreProvider(ComponentActivity owner) {
        super(0);
        this.activity = owner;
    }

    @Override
    public final ViewModelStore invoke() {
        return this.activity.getViewModelStore();
    }
}
