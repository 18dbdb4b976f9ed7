/*
 * Base for the app's activities. It creates an AsyncTaskManager that reports back to the activity
 * as its completion listener, hands it any retained instance, and provides Bluetooth checks plus a
 * factory for the Bluetooth data stream. Subclasses supply a log tag and implement onTaskComplete.
 */
package ru.rennevia.moduleconfigurator;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ru.rennevia.moduleconfigurator.bluetooth.BluetoothReader;
import ru.rennevia.moduleconfigurator.requests.interfaces.IDataStream;
import ru.rennevia.moduleconfigurator.task.AsyncTaskManager;
import ru.rennevia.moduleconfigurator.task.OnTaskCompleteListener;

public abstract class McActivity extends AppCompatActivity 
	implements OnTaskCompleteListener {
	
	protected AsyncTaskManager taskManager;
	
	protected boolean isBtAvailable(){
		// A null default adapter means the device has no Bluetooth.
		return BluetoothAdapter.getDefaultAdapter() != null;
	}
	
	protected boolean isBtEnabled(){
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		taskManager = new AsyncTaskManager(this, this);
        // getLastNonConfigurationInstance returns null on a fresh start, and otherwise the object
        // the previous instance retained across a configuration change.
        taskManager.handleRetainedTask(getLastNonConfigurationInstance());
	}
	
	/**
	 * создать класс для чтения данных по bluetooth
	 */
	protected IDataStream getDataReader(){
		// Returns null both when Bluetooth is off and when constructing BluetoothReader throws.
		// AutoSearchTask treats either null as a connection error.
		if(isBtEnabled()){
            try {
				return new BluetoothReader();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
        }
		else{
			// Called from a task's background thread, where no Toast can be made.
			runOnUiThread(() -> Toast.makeText(this, R.string.bluetooth_is_disabled, Toast.LENGTH_LONG).show());
			return null;
		}
	}

	protected abstract String getLogTag();
}
