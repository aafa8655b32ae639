/*
 * Relays call-state events from the shared CallManager singleton to one CallStatusCallback
 * listener. On attach it registers itself with CallManager and replays the stored status and
 * number, so a listener attached mid-call catches up; on detach it unregisters and cancels pending
 * lookups. Each state change first writes the status back to CallManager and then notifies the
 * listener. For every state except disconnect, an asynchronous contact-name lookup also runs, and
 * its result reaches the listener through onUpdateContact on the main thread. setCallback is
 * expected before attach, because state events and lookup results call the listener without a null
 * check.
 */
package com.bravimex.cubes.model;

import android.content.Context;
import android.media.AudioManager;
import android.telecom.Call;
import android.util.Log;

import com.telmera.foliolibrary.manager.CallManager;
import com.telmera.foliolibrary.manager.TelephonyReflect;
import com.telmera.foliolibrary.utils.ContactsUtils;
import com.telmera.foliolibrary.utils.FolioConstant;
import com.telmera.utils.LogUtil;
import com.telmera.wikotracking.TrackingUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;


public class CallModel implements CallManager.Callback {

    /**
     * Listener that receives the state changes, timer text and resolved contact names produced by
     * this model.
     */
    public interface CallStatusCallback {
        void onUpdateTimer(String timer);

        void onUpdateContact(String name);

        void onDialing();

        void onRinging(String number);

        void onConnecting(String number);

        void onActive(String number);

        void onDisconnected();

        void onUpdateLeftTopContainer(int mCallState);
    }
    private static final String TAG = CallModel.class.getSimpleName();
    private boolean isTracking = false;
    private CompositeDisposable compositeDisposable;
    private ContactsUtils contactsUtils;
    /**
     * Last call state set by the private state handlers; the same value is copied into CallManager
     * so a later attach can replay it.
     */
    private int mCallState;
    private CallStatusCallback mCallback;
    private AudioManager mAudioManager;
    /**
     * Telephony helper used to end or answer the ringing call.
     */
    private TelephonyReflect mReflect;

    public CallModel(Context context) {
        compositeDisposable = new CompositeDisposable();
        contactsUtils = new ContactsUtils(context);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mReflect = TelephonyReflect.getInstance(context);
    }


    /**
     * Timer text from CallManager is passed on only while a listener is set.
     */
    @Override
    public void onStartTimer(String timer) {
        if (null != mCallback) {
            mCallback.onUpdateTimer(timer);
        }
    }

    /**
     * CallManager gives state before number; onCallStateEvent takes them in the opposite order.
     */
    @Override
    public void onUpdateUI(int state, String number) {
        onCallStateEvent(number, state);
    }

    public void setCallback(CallStatusCallback cb) {
        this.mCallback = cb;
    }

    /********LIFE CYCLES ********/
    public void onAttachedToWindow() {
        initModel();
    }

    /**
     * Cancels the pending lookups and stops the call events; a later attach registers again and
     * replays the stored state.
     */
    public void onDetachedFromWindow() {
        // clear() disposes the lookups but keeps the container usable, so lookups added after the
        // next attach are not disposed at once.
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.clear();
        }
        // Unregistering stops timer and state events until initModel registers again.
        CallManager.getInstance().setCallback(null);
    }

    /********PRIVATE METHODS********/
    private void initModel() {
        CallManager.getInstance().setCallback(this);
        int status = CallManager.getInstance().getmCallStatus();
        String number = CallManager.getInstance().getmNumber();
        // Replay happens only for a valid status with a non-empty number; for example, an active
        // state stored with number "" is not replayed and the listener waits for the next event.
        if (status != FolioConstant.INVALID_CALL_STATUS && number != null && !number.equals("")) {
            onCallStateEvent(number, status);
        }
    }

    private void onConnecting(String number) {
        mCallState = Call.STATE_CONNECTING;
        CallManager.getInstance().setmCallStatus(mCallState);
        onFindContactName(number);
    }

    private void onActive(String number) {
        mCallState = Call.STATE_ACTIVE;
        CallManager.getInstance().setmCallStatus(mCallState);
        onFindContactName(number);
    }

    private void onDialing(String number) {
        mCallState = Call.STATE_DIALING;
        CallManager.getInstance().setmCallStatus(mCallState);
        onFindContactName(number);
    }

    private void onDisconnected() {
        // No lookup here, so the listener keeps the last name it was given.
        mCallState = Call.STATE_DISCONNECTED;
        CallManager.getInstance().setmCallStatus(mCallState);
    }

    private void onRinging(String number) {
        mCallState = Call.STATE_RINGING;
        CallManager.getInstance().setmCallStatus(mCallState);
        onFindContactName(number);
    }

    private void onFindContactName(String number) {
        // A null number starts no lookup, and the previously shown name stays.
        if (number != null) {
            // Kept in the composite so that detaching cancels a lookup still in flight.
            compositeDisposable.add(getContactObservable(number));
        }
    }

    private void endCall() {
        mReflect.endCall();
        turnOnSpeaker(false);
    }

    private void answerCall() {
        mReflect.answerRingingCall();
    }

    private void turnOnSpeaker(boolean onOff) {
        LogUtil.i(TAG, "turning speaker phone: " + mAudioManager.isSpeakerphoneOn() + " onOff: " + onOff);
        // setSpeakerphoneOn is called only when the requested state differs from the current one;
        // the log line records both values either way.
        if (mAudioManager.isSpeakerphoneOn() != onOff) {
            mAudioManager.setSpeakerphoneOn(onOff);
        }
    }

    /**
     * The lookup runs on the io scheduler and is delivered on the main thread. Any lookup error
     * is logged and becomes "Unknown" instead of an error, and a missing ContactsUtils also gives
     * "Unknown".
     */
    private Disposable getContactObservable(String number){
        // just() emits on the calling thread, and observeOn(io) then moves the contact query in
        // map off that thread.
        return Observable.just(number)
                .observeOn(Schedulers.io())
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String number) throws Exception {
                        return contactsUtils!= null ? contactsUtils.getContactNameByNumber(number) : "Unknown";
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable ex) {
                        TrackingUtils.getInstance().logException(new Exception(ex));
                    }
                })
                .onErrorReturn(new Function<Throwable, String>() {
                    @Override
                    public String apply(Throwable throwable) throws Exception {
                        return "Unknown";
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        Log.d(TAG, "onFindContactName value  " + s);
                        // Runs on the main thread, so the listener may update views directly.
                        mCallback.onUpdateContact(s);

                    }
                });
    }

    /**
     * Unlisted states fall through the switch and are ignored. Each case updates the stored state
     * before notifying the listener, so the listener already sees the new status in CallManager.
     */
    public void onCallStateEvent(String number, int status){
        switch (status) {
            case Call.STATE_DIALING:
                onDialing(number);
                mCallback.onDialing();
                break;
            case Call.STATE_RINGING:
                onRinging(number);
                mCallback.onRinging(number);
                break;
            case Call.STATE_CONNECTING:
                onConnecting(number);
                mCallback.onConnecting(number);
                break;
            case Call.STATE_ACTIVE:
                onActive(number);
                mCallback.onActive(number);
                break;
            case Call.STATE_DISCONNECTED:
                onDisconnected();
                mCallback.onDisconnected();
                break;

        }
    }

    /**
     * Reads the live AudioManager value rather than anything this model stored.
     */
    public boolean isCallSpeakerOn() {
        return mAudioManager.isSpeakerphoneOn();
    }

}
