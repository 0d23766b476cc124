/*
 * Passes a result callback across processes as a binder. On the sending side, writeToParcel lazily
 * creates one ReceiverBinder and writes it. On the receiving side, the constructor wraps the read
 * binder with IResultCallback.Stub.asInterface, so onResult calls made there reach ReceiverBinder,
 * which hands the result to onReceiveResult.
 */
package ipc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableResultReceiver implements Parcelable{
    /**
     * Fixed at null, so ReceiverBinder always calls onReceiveResult directly on the thread that
     * delivers the call.
     */
    final Handler handler = null;
    IResultCallback callback;

    ParcelableResultReceiver(Parcel in) {
        callback = IResultCallback.Stub.asInterface(in.readStrongBinder());
    }

    /**
     * Empty hook for subclasses; only ReceiverBinder reaches it, so it fires on the instance that
     * wrote the binder.
     */
    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Synchronized so concurrent writes create a single ReceiverBinder and every parcel
        // carries the same binder.
        synchronized (this) {
            if (callback == null) {
                callback = new ReceiverBinder();
            }
            dest.writeStrongBinder(callback.asBinder());
        }
    }

    public static final Parcelable.Creator<ParcelableResultReceiver> CREATOR
            = new Parcelable.Creator<ParcelableResultReceiver>() {
        @Override
        public ParcelableResultReceiver createFromParcel(Parcel in) {
            return new ParcelableResultReceiver(in);
        }
        @Override
        public ParcelableResultReceiver[] newArray(int size) {
            return new ParcelableResultReceiver[size];
        }
    };
    class ReceiverBinder extends IResultCallback.Stub {
        @Override
        public void onResult(int resultCode, android.os.Bundle resultData) {
            if (handler != null) {
                handler.post(new OnResultRunnable(resultCode, resultData));
            } else {
                onReceiveResult(resultCode, resultData);
            }
        }
    }

    class OnResultRunnable implements Runnable {
        final int resultCode;
        final Bundle resultData;

        OnResultRunnable( int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            onReceiveResult(resultCode, resultData);
        }
    }
}
