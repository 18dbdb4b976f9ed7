/*
 * Builds a BluetoothReader in doInBackground and exposes it through getReader for
 * CreateReaderTask. It publishes a connecting message first. It returns false only when the
 * BluetoothReader constructor throws, for example when no devices are bonded. A reader whose
 * connection failed still yields true, so callers check its IsConnected.
 */
package ru.rennevia.moduleconfigurator.bluetooth;

import android.content.res.Resources;
import android.util.Log;

import ru.rennevia.moduleconfigurator.CreateReaderTask;
import ru.rennevia.moduleconfigurator.R;
import ru.rennevia.moduleconfigurator.requests.interfaces.IDataStream;
import ru.rennevia.moduleconfigurator.task.Task;

public class CreateBluetoothReaderTask extends Task implements CreateReaderTask {


    private final static String TAG = "CreateBlthReaderTask";

    private BluetoothReader _bluetoothReader;

    @Override
    public IDataStream getReader() {
        // Stays null until doInBackground has built a reader, and remains null if construction
        // threw.
        return _bluetoothReader;
    }

    public CreateBluetoothReaderTask(Resources resource) {
        super(resource, "");
    }

    @Override
    protected Boolean doInBackground(Void... args) {
        try {
            publishProgress(getResources().getString(R.string.connecting_to_module));
            _bluetoothReader = new BluetoothReader();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
