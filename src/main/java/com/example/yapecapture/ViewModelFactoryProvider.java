package com.example.yapecapture;

import androidx.lifecycle.x;

import unnamed.HostActivity;
import unnamed.LambdaBase;
import unnamed.NoArgFunction;

public final class ViewModelFactoryProvider extends LambdaBase implements NoArgFunction {
    public final HostActivity activity;

    public ViewModelFactoryProvider(HostActivity owner) {
        super(0);
        this.activity = owner;
    }

    @Override
    public final x.c invoke() {
        return this.activity.getViewModelFactory();
    }
}
