// Plain stand-in for Google Play services' OnSuccessListener (play-services-tasks), used with the
// location stand-in.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {

    void onSuccess(TResult result);
}
