/*
 * Start screen with four buttons: about, automatic module search, system Bluetooth settings and
 * the module list. The automatic search runs an AutoSearchTask through the task manager inherited
 * from McActivity, using getDataReader as the callback that opens the Bluetooth stream. The result
 * comes back through onTaskComplete, which opens the configuration screen for the found profile or
 * shows an error toast. A non-clickable toggle shows whether Bluetooth is enabled and is refreshed
 * in onStart.
 */
package ru.rennevia.moduleconfigurator;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.concurrent.Callable;

import ru.rennevia.moduleconfigurator.requests.interfaces.IDataStream;
import ru.rennevia.moduleconfigurator.task.Task;

/**
 * Главная активити
 */
public class MainActivity extends McActivity implements View.OnClickListener {
 
    private static final String TAG = "MainActivity";
    /**
     * Acts only as an indicator: onCreate makes it non-clickable and onStart sets its checked
     * state from the adapter.
     */
    ToggleButton btAvailabilityLed;
    
    VibrationHelper vibrationHelper;
    
    /**
     * Вызывается при создании
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //Показать интрфейс
        setContentView(R.layout.main);
        vibrationHelper = new VibrationHelper(this);
        //Отключить спящий режим
        WindowManager.LayoutParams layoutParams = 
        		getWindow().getAttributes();
        // ORs in the keep-screen-on flag so the other window flags are kept, and the screen stays
        // on while this activity is visible.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().setAttributes(layoutParams);
        
        //назначить клики
        findViewById(R.id.main_about).setOnClickListener(this);
        findViewById(R.id.main_autoSelectModel).setOnClickListener(this);
        findViewById(R.id.main_bluetoothSettings).setOnClickListener(this);
        findViewById(R.id.main_modelList).setOnClickListener(this);   
        
        btAvailabilityLed = findViewById(R.id.main_btLed);
        btAvailabilityLed.setClickable(false);
        
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	//если bluetooth не поддерживается, сообщить
        if(!isBtAvailable()){
            Toast.makeText(this, R.string.device_does_not_support_bt, Toast.LENGTH_LONG).show();
        }
        else{
        	// Only set when an adapter exists; without one, the toggle keeps its layout state and
        	// a toast is shown instead.
        	btAvailabilityLed.setChecked(isBtEnabled());
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_activity_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	public void onClick(View v) {
		vibrationHelper.Vibrate();
		Intent intent = null;
		switch (v.getId()) {
		case R.id.main_about:
			intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.main_autoSelectModel:
			// The lambda defers opening the stream until AutoSearchTask calls it inside
			// doInBackground, so the Bluetooth connection is not made here on the click.
			Callable<IDataStream> cb = ()->{ return getDataReader(); };
			// McActivity.onCreate registered this activity as the manager's completion listener,
			// so the outcome arrives in onTaskComplete.
			taskManager.setupTask(new AutoSearchTask(getResources(), cb));
			break;
		case R.id.main_bluetoothSettings:
			//Переключиться на настройки bluetooth
			intent = new Intent();
        	intent.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
        	startActivity(intent);
			break;
		case R.id.main_modelList:
			// The class comes from an overridable method, so a subclass can substitute its own
			// list screen.
			intent  = new Intent(this, getModulesListActivityClass());
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	protected Class<?> getModulesListActivityClass(){
		return ModulesListActivity.class;
	}
	
	protected Class<?> getModuleConfigurationActivityClass(){
		return ModuleConfigurationActivity.class;
	}

	@Override
	public void onTaskComplete(Task task) {
		Log.d("onTaskComplete", "");
		// A null or cancelled task is reported as cancelled by the user, and nothing else happens.
		if(task == null ||  task.isCancelled()){
			//отменено пользователем
			Toast.makeText(this, R.string.task_was_canceled, Toast.LENGTH_LONG).show();
			return;
		}
		// This cast relies on AutoSearchTask being the only task type this activity starts.
		AutoSearchTask searchTask = (AutoSearchTask)task;
		// The task's profile id starts at -1 and is set only when a profile initialised, so a
		// positive id together with the init flag marks a found module.
		if(searchTask.isInitCompleted() && searchTask.getProfileResourceId() > 0){
			//1.удалось соединится и получен профиль
			//2.включить активити с результатом
			Intent intent = new Intent(this, getModuleConfigurationActivityClass());
			intent.putExtra("module_profile_id", searchTask.getProfileResourceId());
			// The connect flag is sent as the string "1", not a boolean, so the receiving activity
			// must read it as a string extra.
			intent.putExtra("connect_after_load", "1");
			try{
				startActivity(intent);
			}
			catch(ActivityNotFoundException e){
				Toast.makeText(this, R.string.ErrorStartingComponent, Toast.LENGTH_LONG).show();
			}
		}
		else{
			// ErrorMessage is set only when no stream could be opened or it was not connected.
			// When no profile answered, or an exception ended the search, it stays null and a
			// generic message is shown.
			if(searchTask.ErrorMessage == null)
				Toast.makeText(this, R.string.ErrorSearchResult, Toast.LENGTH_LONG).show();
			else
				Toast.makeText(this, searchTask.ErrorMessage, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected String getLogTag() {
		return TAG;
	}

}
