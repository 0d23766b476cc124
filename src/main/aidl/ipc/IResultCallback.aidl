package ipc;

import android.os.Bundle;

oneway interface IResultCallback {
    void onResult(int resultCode, in Bundle resultData);
}
