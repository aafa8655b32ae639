/*
 * Holds the state of one phone call for the UI. update records the call status and number, starts
 * a once-per-second elapsed-time timer when the call becomes active, stops it on disconnect, and
 * forwards each change to the callback. The timer computes the elapsed text off the main thread,
 * caches it for getmCurrentElapsedTime and delivers it to the callback on the main thread. All
 * state lives on one shared instance, so a single callback receives updates at a time.
 */
package com.telmera.foliolibrary.manager;

import android.os.SystemClock;
import android.telecom.Call;

import com.telmera.foliolibrary.utils.FolioConstant;
import com.telmera.foliolibrary.utils.TimeUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public class CallManager {

    private static CallManager mInstance;

    private String mNumber = "";
    /**
     * FolioConstant.INVALID_CALL_STATUS marks that no call is being tracked; clear restores it.
     */
    private int mCallStatus = FolioConstant.INVALID_CALL_STATUS;
    /**
     * Zero means the timer has not ticked yet in this call; the first tick sets it.
     */
    private long mStartingTime= 0;
    private String mCurrentElapsedTime = "";

    private Disposable mTimerDisposable;

    private Callback callback;

    private CallManager(){

    }

    public static CallManager getInstance(){
        if(mInstance == null){
            mInstance = new CallManager();
        }
        return mInstance;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public int getmCallStatus() {
        return mCallStatus;
    }

    /**
     * Sets the status only: unlike update, it neither starts nor stops the timer and does not
     * notify the callback. It returns this for chaining.
     */
    public CallManager setmCallStatus(int mCallStatus) {
        this.mCallStatus = mCallStatus;
        return this;
    }

    public String getmNumber() {
        return mNumber;
    }

    public String getmCurrentElapsedTime(){
        return this.mCurrentElapsedTime;
    }

    public void update(int mCallStatus, String mNumber) {
        this.mCallStatus = mCallStatus;
        this.mNumber = mNumber;

        // start timer
        if(this.mCallStatus == Call.STATE_ACTIVE){
            startTimer();
        }

        // stop timer
        if(this.mCallStatus == Call.STATE_DISCONNECTED){
            // On disconnect the callback hears the status while the timer is still running, before
            // it is disposed below.
            if(this.callback != null){
                this.callback.onUpdateUI(mCallStatus, mNumber);
            }

            stopTimer();

        }

        if(this.callback != null){
            this.callback.onUpdateUI(mCallStatus, mNumber);
        }
    }

    public boolean isCallScreenActive(){
        // Any status other than disconnected or the invalid marker counts as an active call
        // screen.
        if(getmCallStatus() != Call.STATE_DISCONNECTED && getmCallStatus() != FolioConstant.INVALID_CALL_STATUS) {
            return true;
        }
        return false;
    }

    /**
     * Resets status and number only; a running timer and the cached elapsed text are left as they
     * are.
     */
    public void clear(){
        mCallStatus = FolioConstant.INVALID_CALL_STATUS;
        mNumber = "";
    }

    // ============================================= Timer ========================================

    private void startTimer(){
        // A second status 4 in the same call keeps the timer that runs.
        if(mTimerDisposable != null && !mTimerDisposable.isDisposed()){
            return;
        }
        // A tick that ran on past the last call's stopTimer may have set the start again.
        mStartingTime = 0L;
        // interval emits its first value after one second, on RxJava's computation scheduler by
        // default. So map runs off the main thread, and observeOn moves delivery to the main
        // thread.
        mTimerDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .map(new Function<Long, String>() {
                         @Override
                         public String apply(Long aLong) throws Exception {
                             String result = updateCallTimer();
                             // Cached so getmCurrentElapsedTime can be read between ticks.
                             mCurrentElapsedTime = result;

                             return result;
                         }
                     }
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                               @Override
                               public void accept(String elapsedTime) throws Exception {
                                    if(callback != null){
                                        callback.onStartTimer(elapsedTime);
                                    }
                               }
                           }
                );
    }

    private void stopTimer(){
        if(mTimerDisposable != null && !mTimerDisposable.isDisposed()){
            mTimerDisposable.dispose();
        }

        // reset start time
        mStartingTime = 0L;
    }

    private String updateCallTimer() {
        // Counting starts at the first tick, so that tick reports zero elapsed time; a tick about
        // 2000 ms later passes roughly 2000 to TimeUtil.elapsedTimer.
        if(mStartingTime == 0){
            // put value only when it was 0
            mStartingTime = SystemClock.elapsedRealtime();
        }

        long elapsedTime = SystemClock.elapsedRealtime() - mStartingTime;
        return TimeUtil.elapsedTimer(elapsedTime);
    }

    public interface Callback{
        void onUpdateUI(int callStatus, String number);
        void onStartTimer(String timer);
    }
}
