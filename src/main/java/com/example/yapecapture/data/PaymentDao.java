/*
 * Declares access to stored payment events. Insert, the full read and the label update are
 * suspend-style and take a Continuation. Flows re-emit the recent list, a count and amount totals
 * from a start time.
 */
package com.example.yapecapture.data;

import java.util.List;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import kotlin.Unit;

public interface PaymentDao {
    Object getAllPayments(Continuation<? super List<PaymentEventEntity>> continuation);

    Object insert(PaymentEventEntity paymentEventEntity, Continuation<? super Long> continuation);

    Flow<Integer> observeCountForRange(long since);

    Flow<Double> observeDailyTotal(long since);

    Flow<List<PaymentEventEntity>> observeRecent();

    Flow<Double> observeTotalForRange(long since);

    Object updateLabel(long id, String label, Continuation<? super Unit> continuation);
}
