/*
 * Supplies creation extras for a view model lookup: the producer's result when the producer exists
 * and returns non-null, otherwise the activity's default extras.
 */
package com.example.yapecapture;

import androidx.activity.ComponentActivity;
import kotlin.jvm.internal.Lambda;
import androidx.lifecycle.viewmodel.CreationExtras;
import kotlin.jvm.functions.Function0;

public final class CreationExtrasProvider extends Lambda implements Function0 {
    public final Function0 extrasProducer;
    public final ComponentActivity activity;

    public CreationExtrasProvider(Function0 producer, ComponentActivity owner) {
        super(0);
        this.extrasProducer = producer;
        this.activity = owner;
    }

    @Override
    public final CreationExtras invoke() {
        CreationExtras extras;
        Function0 producer = this.extrasProducer;
        // A null producer and a producer that returns null both fall back to the defaults.
        if (producer != null && (extras = (CreationExtras) producer.invoke()) != null) {
            return extras;
        }
        return this.activity.getDefaultViewModelCreationExtras();
    }
}
