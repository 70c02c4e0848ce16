/*
 * Returns the activity's default view model factory each time it is invoked, serving as the
 * factory source for a lazy view model lookup.
 */
package com.example.yapecapture;

import androidx.lifecycle.ViewModelProvider;

import androidx.activity.ComponentActivity;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

public final class ViewModelFactoryProvider extends Lambda implements Function0 {
    public final ComponentActivity activity;

    public ViewModelFactoryProvider(ComponentActivity owner) {
        super(0);
        this.activity = owner;
    }

    @Override
    public final ViewModelProvider.Factory invoke() {
        return this.activity.getDefaultViewModelProviderFactory();
    }
}
