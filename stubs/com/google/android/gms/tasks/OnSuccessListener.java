package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' OnSuccessListener: called with a Task's result.
 */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
