// Plain stand-in for Google Play services' Task (play-services-tasks), used with the location
// stand-in: a result that is handed to listeners on the main looper.
package com.google.android.gms.tasks;

import android.app.Activity;

public abstract class Task<TResult> {

    public abstract Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener);
}
