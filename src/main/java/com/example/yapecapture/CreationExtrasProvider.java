package com.example.yapecapture;

import unnamed.HostActivity;
import unnamed.LambdaBase;
import unnamed.ModelCreationExtras;
import unnamed.NoArgFunction;

public final class CreationExtrasProvider extends LambdaBase implements NoArgFunction {
    public final NoArgFunction extrasProducer;
    public final HostActivity activity;

    public CreationExtrasProvider(NoArgFunction producer, HostActivity owner) {
        super(0);
        this.extrasProducer = producer;
        this.activity = owner;
    }

    /**
     * Uses the producer's extras only when a producer is given and it returns non-null. Otherwise
     * it falls back to the activity's own extras. MainActivity passes null, so there it always
     * falls back.
     */
    @Override
    public final ModelCreationExtras invoke() {
        ModelCreationExtras defaultViewModelCreationExtras;
        NoArgFunction producer = this.extrasProducer;
        if (producer != null && (defaultViewModelCreationExtras = (ModelCreationExtras) producer.invoke()) != null) {
            return defaultViewModelCreationExtras;
        }
        return this.activity.getCreationExtras();
    }
}
