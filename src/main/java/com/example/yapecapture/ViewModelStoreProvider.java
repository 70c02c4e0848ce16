package com.example.yapecapture;

import unnamed.HostActivity;
import unnamed.LambdaBase;
import unnamed.ModelStore;
import unnamed.NoArgFunction;

public final class ViewModelStoreProvider extends LambdaBase implements NoArgFunction {
    public final HostActivity activity;

    public ViewModelStoreProvider(HostActivity owner) {
        super(0);
        this.activity = owner;
    }

    @Override
    public final ModelStore invoke() {
        return this.activity.getViewModelStore();
    }
}
