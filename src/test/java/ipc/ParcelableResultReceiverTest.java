package ipc;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A receiver written to a parcel answers, through IResultCallback, on the instance written. */
@RunWith(RobolectricTestRunner.class)
public class ParcelableResultReceiverTest {

    @Test
    public void resultSentThroughTheUnparceledCopyReachesTheWriter() throws Exception {
        final List<String> results = new ArrayList<>();
        Parcel empty = Parcel.obtain();
        empty.writeStrongBinder(null);
        empty.setDataPosition(0);
        ParcelableResultReceiver writer = new ParcelableResultReceiver(empty) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                results.add(resultCode + " " + resultData.getString("reading"));
            }
        };
        Parcel parcel = Parcel.obtain();
        writer.writeToParcel(parcel, 0);
        writer.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ParcelableResultReceiver first = ParcelableResultReceiver.CREATOR.createFromParcel(parcel);
        ParcelableResultReceiver second = ParcelableResultReceiver.CREATOR.createFromParcel(parcel);
        assertEquals(first.callback.asBinder(), second.callback.asBinder());

        Bundle data = new Bundle();
        data.putString("reading", "25.3");
        first.callback.onResult(7, data);
        assertEquals(List.of("7 25.3"), results);
    }
}
