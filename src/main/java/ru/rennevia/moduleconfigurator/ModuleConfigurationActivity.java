/*
 * Loads a module profile in a background task, builds the parameter-group tree and the parameter
 * view from it, and lets the user connect to the module through a reader made by a second task.
 * onCreate starts ModuleInfoTask, and onTaskComplete then creates the request provider, the alarm
 * locker and a refresh timer, and may start connecting at once. When the connection task
 * completes, its reader is stored and the provider's InitInterface is called, whose callbacks
 * update the connect button and, if the profile names a firmware parameter, read it. The activity
 * implements IDataStream by forwarding to the current reader, and ProcessResponse uses the
 * firmware value to filter the group tree. The callbacks share reader, requestProvider, root,
 * tree_adapter and firmwareParameter.
 */
package ru.rennevia.moduleconfigurator;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ru.rennevia.moduleconfigurator.bluetooth.BluetoothReader;
import ru.rennevia.moduleconfigurator.bluetooth.CreateBluetoothReaderTask;
import ru.rennevia.moduleconfigurator.byteUtils.UnsignedByteArray;
import ru.rennevia.moduleconfigurator.commands.CommandsViewModel;
import ru.rennevia.moduleconfigurator.lockalarm.AlarmLockerViewModel;
import ru.rennevia.moduleconfigurator.moduleprofile.IModuleProfile;
import ru.rennevia.moduleconfigurator.moduleprofile.IParameter;
import ru.rennevia.moduleconfigurator.moduleprofile.IParameterGroup;
import ru.rennevia.moduleconfigurator.moduleprofile.parametersdatatype.ArrayDataType;
import ru.rennevia.moduleconfigurator.parameterVews.MainParametersConfigurationView;
import ru.rennevia.moduleconfigurator.parameterVews.ParametersGroupsViewAdapter;
import ru.rennevia.moduleconfigurator.requests.ReadDataResponse;
import ru.rennevia.moduleconfigurator.requests.ReadValueRequest;
import ru.rennevia.moduleconfigurator.requests.imp.RequestProviderFactory;
import ru.rennevia.moduleconfigurator.requests.interfaces.ERequestType;
import ru.rennevia.moduleconfigurator.requests.interfaces.EResponseType;
import ru.rennevia.moduleconfigurator.requests.interfaces.IDataStream;
import ru.rennevia.moduleconfigurator.requests.interfaces.IRequest;
import ru.rennevia.moduleconfigurator.requests.interfaces.IRequestProvider;
import ru.rennevia.moduleconfigurator.requests.interfaces.IRequestProviderCallback;
import ru.rennevia.moduleconfigurator.requests.interfaces.IResponse;
import ru.rennevia.moduleconfigurator.requests.interfaces.IResponseReceiver;
import ru.rennevia.moduleconfigurator.task.OnTaskCompleteListener;
import ru.rennevia.moduleconfigurator.task.Task;
import ru.rennevia.moduleconfigurator.viewmodel.ConnectBtnViewModel;
import ru.rennevia.moduleconfigurator.viewmodel.ParameterGroupViewModel;
import ru.rennevia.moduleconfigurator.viewmodel.ParameterValue;

public class ModuleConfigurationActivity extends McActivity implements
		IConfigurationView, OnTaskCompleteListener, IRequestProviderCallback, IDataStream, IResponseReceiver {

	private static final String TAG = "ModuleConfigurationActivity";

	/**
	 * True when the layout has a detail container; list and details then sit side by side,
	 * otherwise they are two tabs over a ViewPager.
	 */
	private boolean mTwoPane;
	//данные
	private IDataStream reader;
	/**
	 * Null until ModuleInfoTask completes successfully in onTaskComplete.
	 */
	private IModuleProfile profile;
	/**
	 * Root of the group tree view model; ProcessResponse changes its visibility by firmware
	 * version and rebuilds the adapter from it.
	 */
	private ParameterGroupViewModel root;
	private IRequestProvider requestProvider;
	private ParametersGroupsViewAdapter tree_adapter;
	/**
	 * Written into the retained fragment in onDestroy and read back in initPagesView.
	 */
	private XNodeInfo _lastSelectedGroup;
	/**
	 * Only the presence of the extra counts, not its value; when set, connect is posted once the
	 * profile is loaded.
	 */
	boolean _connect_after_load;
	/**
	 * Created in onCreate without a looper argument, so it is bound to the main thread's looper.
	 */
	private Handler mHandler;

	// вью
	private ListView treeView;
	private FrameLayout mDetailsContainer;
	MainParametersConfigurationView _parametersConfigurationView;
	private Menu menu;
	protected ConnectBtnViewModel _connectionButton;
	AlarmLockerViewModel _alarmLocker;
	CommandsViewModel _commandsViewModel;

	private MenuItem _alarmLockerMenuItem;
	
	VibrationHelper vibrationHelper;
	private static final String TAG_GROUP_FRAGMENT = "group_fragment";
	/**
	 * Fragment kept across recreation that carries the last selected group.
	 */
	private RetainedGroupFragment dataFragment;

	/**
	 * True only when a file named debug.info exists in the external storage root.
	 */
	private boolean _debug_mode_on = false;
	/**
	 * Runs the periodic reread of refreshed parameters on its own thread; cancelled in onDestroy.
	 */
	Timer _timer;
	private int resource_id;
	TestConnectionProvider _testConnectionProvider;

	/**
	 * Parameter holding the firmware version, or null when the profile names none or the named one
	 * is missing; null skips the version read.
	 */
	private IParameter firmwareParameter = null;

	@Override
	public IRequestProvider getRequestProvider() {
		return requestProvider;
	}


	@Override
	protected void onStop() {
		// Dropping the reader on every stop means the user must connect again after returning to
		// this screen.
		disposeReader();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// The last selected group is stored in the retained fragment, so initPagesView can restore
		// the selection when the activity is recreated. The timers of this screen end with it.
		super.onDestroy();
		if (dataFragment != null)
			dataFragment.setData(_lastSelectedGroup);
		if (_timer != null)
			_timer.cancel();
		if (_alarmLocker != null)
			_alarmLocker.dispose();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config);

		// The detail container exists only in the two-pane layout, which is also locked to
		// landscape.
		if (findViewById(R.id.channel_detail_container) != null) {
			mTwoPane = true;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
		}
		vibrationHelper = new VibrationHelper(this);

		//отключение спящего режима
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// OR keeps the other window flags intact while adding keep-screen-on.
		lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		getWindow().setAttributes(lp);


		Bundle extras = getIntent().getExtras();
		// Without a profile id, the default screen is started and this screen finishes, returning
		// before any view model, handler or task is created.
		if (extras == null || !extras.containsKey("module_profile_id")) {
			startActivity(new Intent("ru.rennevia.moduleconfigurator.DEFAULT"));
			finish();
			return;
		}
		_connect_after_load = extras.containsKey("connect_after_load");

		// The key is known to exist here, so the int is the profile's raw resource id.
		resource_id = getIntent().getExtras().getInt("module_profile_id");
		getSupportActionBar().setTitle(R.string.config_loading_profile);

		_commandsViewModel = new CommandsViewModel(this, this);
		initPagesView();
		_connectionButton = new ConnectBtnViewModel(this,
				R.drawable.connect_on_normal_bt, R.drawable.connect_off_normal_bt,
				R.drawable.connect_on_disabled_bt, R.drawable.connect_off_disabled_bt);

		// The loaded profile arrives in onTaskComplete; everything that needs the profile is built
		// there.
		taskManager.setupTask(new ModuleInfoTask(resource_id, getResources()));
		try{
			File debugFile = new File(Environment.getExternalStorageDirectory(), "debug.info");
			_debug_mode_on = debugFile.exists();
		}
		catch (Exception ex){
			_debug_mode_on = false;
		}

		mHandler = new Handler();
	}

	
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Runs before each menu display, so each supportInvalidateOptionsMenu call lets the
		// commands view model update the menu.
		_commandsViewModel.onPrepareOptionsMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	private void initPagesView() {
		treeView = new ListView(getApplicationContext());
		// без кэширования цвета фона при прокрутке
		treeView.setCacheColorHint(Color.TRANSPARENT);
		// Single choice mode lets the tree keep one highlighted group.
		treeView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		_parametersConfigurationView = new MainParametersConfigurationView(this);
		final FragmentManager fm = getSupportFragmentManager();

		// Проверяем, не был ли Fragment сохранен
		dataFragment = (RetainedGroupFragment) fm
				.findFragmentByTag(TAG_GROUP_FRAGMENT);

		// если Fragment не был сохранен, создаем его
		if (dataFragment == null) {
			dataFragment = new RetainedGroupFragment();
			fm.beginTransaction().add(dataFragment, TAG_GROUP_FRAGMENT)
					.commit();
		}
		else {
			// A surviving fragment means the activity was recreated, so the saved group is shown
			// again.
			final XNodeInfo group = dataFragment.getData();
			_parametersConfigurationView.SetSelectedParameterGroup(group);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SetSelectedParameterGroup(group, true);
				}
			});
		}


		if (!mTwoPane) {
			getSupportActionBar().setNavigationMode(
					ActionBar.NAVIGATION_MODE_TABS);
			final ViewPager pager = findViewById(R.id.config_titles);

			final ActionBar.TabListener tabListener = new ActionBar.TabListener() {
				public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
					// Tab and pager selection drive each other: a tab picks the page, and
					// onPageSelected below picks the tab.
					pager.setCurrentItem(tab.getPosition());
				}

				public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
				}

				public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
				}
			};
			ActionBar actionBar = getSupportActionBar();

			actionBar.addTab(actionBar.newTab()
					.setText(getResources().getString(R.string.Navigation_GroupsTab))
					.setTabListener(tabListener));
			actionBar.addTab(actionBar
					.newTab()
					.setText(
							getResources().getString(R.string.Navigation_ParametersTab))
					.setTabListener(tabListener));


			// Page order must match the tab order: 0 is the group tree, 1 the parameters, which
			// SetSelectedParameterGroup selects.
			List<View> views = new ArrayList<View>();
			views.add(treeView);
			views.add(_parametersConfigurationView.GetPageView());

			pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				public void onPageSelected(int position) {
					getSupportActionBar().setSelectedNavigationItem(position);
				}
			});

			pager.setAdapter(new SamplePagerAdapter(views));
		} else {
			FrameLayout listContainer = findViewById(R.id.channel_list);
			listContainer.addView(treeView);

			mDetailsContainer = findViewById(R.id.channel_detail_container);
			mDetailsContainer.addView(_parametersConfigurationView.getView(getLayoutInflater(),mDetailsContainer));
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.module_config_activity_actions, menu);
		this.menu = menu;
		// Relies on the menu resource order: item 0 is connect, item 1 is the alarm lock.
		_connectionButton.setView(menu.getItem(0));
		_alarmLockerMenuItem = menu.getItem(1);
		// The menu may be created before the profile loads; the alarm locker then receives the
		// item through its constructor in onTaskComplete.
		if(_alarmLocker != null)
			_alarmLocker.setView(_alarmLockerMenuItem);


		return super.onCreateOptionsMenu(menu);
	}


	/**
	 * Releases the reader and leaves the connect button enabled and unchecked; used on stop, user
	 * disconnect, a cancelled or failed connection task and interface init failure.
	 */
	private void disposeReader() {

		if (reader != null)
			reader.dispose();
		reader = null;
		
		_connectionButton.setEnabled(true);
		_connectionButton.setChecked(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_connect:
				vibrationHelper.Vibrate();
				connect();
				return true;
			case R.id.menu_lock_alarm:
				vibrationHelper.Vibrate();
				_alarmLocker.onClick();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTaskComplete(Task task) {
		Log.d("onTaskComplete","");
		// The button is re-enabled after any task ends, cancelled or not, undoing the disable in
		// connect.
		_connectionButton.setEnabled(true);

		
		if (task != null && !task.isCancelled()) {
			if (task instanceof ModuleInfoTask) {
				profile = ((ModuleInfoTask) task).getProfile();
				getSupportActionBar().setTitle(profile.getModuleName());
				IParameterGroup rootGroup = profile.getRootParameterGroup();

				// A tag the profile names but cannot resolve is reported by toast, and the
				// parameter stays null, so no version read follows a connection.
				if(profile.firmwareVersionTagExists()){
					firmwareParameter =  profile.getParameterByName(profile.getFirmwareVersionTag(), false);
					if (firmwareParameter == null)
					{
						String error = String.format(getResources().getString(R.string.ParameterWithTagNotFound),profile.getFirmwareVersionTag());
						Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
					}
				} else {
					firmwareParameter = null;
				}

				root = new ParameterGroupViewModel(null,rootGroup);
				root.FillPreviousAndReturnLast(null);
				_commandsViewModel.UpdateCommandsView(root);
				supportInvalidateOptionsMenu();
				tree_adapter = new ParametersGroupsViewAdapter(this, root);
				treeView.setAdapter(tree_adapter);

				RequestProviderFactory factory = new RequestProviderFactory();

				try {
					// The activity passes itself as two of the arguments. If this throws,
					// requestProvider stays null and a later connection is released at once in the
					// reader branch.
					requestProvider = factory.CreateProvider(profile.getCommunicationInterface(), this, profile.getModuleCommunicationAddress(), this);
					_alarmLocker = new AlarmLockerViewModel(this, profile, _alarmLockerMenuItem );

					_parametersConfigurationView.RereadConnectionProperty();
					// First run at once, then every four refresh periods, for example 250 ms gives
					// 1000 ms. A period of zero or less makes schedule throw, which the catch
					// below reports.
					_timer = new Timer("RefreshParametersTimer");
					Thread.sleep(100);
					_timer.schedule(new TimerTask() {
						@Override
						public void run() {
							// Catching here keeps one failed reread from ending the Timer thread
							// and so all later runs.
							try {
								Log.i("RefreshParametersTimer","");
								if (_parametersConfigurationView != null)
									_parametersConfigurationView.RereadAllRefreshedParameters();
							} catch (Exception e) {
								Log.e("tag", String.valueOf(e.getMessage()));
								e.printStackTrace();
							}
						}
					}, 0, profile.getRequestsRefreshPeriod() * 4);

					if(_connect_after_load){
						// Posted, so connect runs after this callback has returned rather than
						// inside it.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								connect();
							}
						});
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "CreateRequestProvider: " + e.getMessage(), Toast.LENGTH_LONG).show();
				}
			} else if (task instanceof CreateReaderTask) {
				reader = ((CreateReaderTask) task).getReader();
				updateConnectButtonDrawables(reader);

				// A reader that failed to connect, or that has no request provider because creating
				// the provider failed, is released at once. Otherwise the outcome of InitInterface
				// arrives through InitInterfaceSuccess or InitInterfaceFailed.
				if (IsConnected() && requestProvider != null) {
					requestProvider.InitInterface();
				} else
					disposeReader();
			} 
		} else {
			Toast.makeText(this, getResources().getString(R.string.task_was_canceled),
					Toast.LENGTH_SHORT).show();
			disposeReader();
		}
	}

	protected void updateConnectButtonDrawables(IDataStream data) {
		// Only a Bluetooth reader sets drawables; any other stream keeps the current ones.
		if (data instanceof BluetoothReader) {
			_connectionButton.setDrawables(
					R.drawable.connect_on_normal_bt,
					R.drawable.connect_off_normal_bt,
					R.drawable.connect_on_disabled_bt,
					R.drawable.connect_off_disabled_bt);
		} 
	}

	@Override
	public void SetSelectedParameterGroup(XNodeInfo parameterGroupItem,boolean scrollToSelected) {
		try{
			// Stored first so onDestroy can save the choice even if a later step throws.
			_lastSelectedGroup = parameterGroupItem;
			_parametersConfigurationView.SetSelectedParameterGroup(parameterGroupItem);
			// In single-pane mode this switches to the parameters tab, page 1.
			if (!mTwoPane)
				getSupportActionBar().setSelectedNavigationItem(1);
			_commandsViewModel.UpdateCommandsView(parameterGroupItem.Group());
			supportInvalidateOptionsMenu();
			XNodeInfo toExpand = parameterGroupItem;
			// Expands the item itself and every ancestor up to the root, so the selected group is
			// visible in the tree.
			do {
				toExpand.Expand();
				toExpand = toExpand.getParent();
			} while (toExpand != null);
			// The visible list is rebuilt before the adapter is notified, so positions and
			// findPosition match the new expansion.
			tree_adapter.UpdateVisibleList();
					
			tree_adapter.notifyDataSetChanged();
			if(scrollToSelected)
				treeView.smoothScrollToPosition(tree_adapter.findPosition(parameterGroupItem));

		}catch (Exception ex){
			Log.e("SetSelectedParameterGrp", String.valueOf(ex.getMessage()));
			ex.printStackTrace();
		}
	}

	@Override
	public void onConnectionLost() {
		// May be called off the main thread; only the button is reset, and the reader stays set
		// until disposed.
		RunOnUiThread(new Runnable() {
			@Override
			public void run() {
				_connectionButton.setEnabled(true);
				_connectionButton.setChecked(false);
			}
		});

	}

	@Override
	public boolean IsConnected() {
		return (reader != null && reader.IsConnected());
	}

	@Override
	public UnsignedByteArray SendDataWithResponse(UnsignedByteArray array)
			throws Exception {
		// Returns null rather than throwing when there is no reader.
		if(reader != null)
			return reader.SendDataWithResponse(array);
		return null;
	}

	@Override
	public void dispose() {
		disposeReader();
	}

	@Override
	public void InitInterfaceSuccess() {
		// Captured because inside the Runnable, this refers to the Runnable.
		final IResponseReceiver responseReceiver = this;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					_alarmLocker.Start();
					_connectionButton.setEnabled(true);
					_connectionButton.setChecked(true);
					// With a firmware parameter, the UI refresh waits for ProcessResponse; without
					// one it happens here.
					if (firmwareParameter != null){
						requestProvider.DoRequest(new ReadValueRequest(firmwareParameter.Register(), responseReceiver));
					}else{
						_parametersConfigurationView.UpdateUI();
						_parametersConfigurationView.RereadConnectionProperty();
					}
				} catch (InterruptedException e) {
					Log.e("tag", String.valueOf(e.getMessage()));
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void InitInterfaceFailed() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), R.string.Configuration_InitInterfaceFailed, Toast.LENGTH_SHORT).show();
				disposeReader();
			}
		});
	}

	@Override
	public void ShowToast(final String data, final boolean islong) {
		RunOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), data, islong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		});
	}
	

	@Override
	public void ShowToast(int resource_id, boolean islong) {
		
		ShowToast(getResources().getString(resource_id), islong);
	}

	@Override
	public View Inflate(int resource) {
		return getLayoutInflater().inflate(resource, null);
	}

	@Override
	public void RunOnUiThread(final Runnable runnable) {
		// Runs at once on the main thread and posts otherwise; either way an exception is logged,
		// not passed on to the caller.
		if(Looper.myLooper() != Looper.getMainLooper()){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try{
						runnable.run();
					}
					catch (Exception ex) {
						Log.e("RunOnUiThread", String.valueOf(ex.getMessage()));
						ex.printStackTrace();
					}
				}
			});
		}else {
			try {
				runnable.run();
			}
			catch (Exception ex) {
				Log.e("RunOnUiThread", String.valueOf(ex.getMessage()));
				ex.printStackTrace();
			}
		}
	}

	@Override
	public boolean isAlarmLocked() {
		return _alarmLocker.isAlarmLocked();
	}

	@Override
	public void AlarmStateChanged() {
		if (_parametersConfigurationView != null) {
			_parametersConfigurationView.UpdateUI();
		}
	}

	@Override
	public boolean IsDebugMode() {
		return _debug_mode_on;
	}

	@Override
	protected String getLogTag() {
		return TAG;
	}

	private void connect() {
		// Acts as a toggle: not connected starts the connection task with the button disabled
		// until onTaskComplete, connected disconnects.
		if (!IsConnected()) {
			_connectionButton.setEnabled(false);
			_connectionButton.setChecked(false);
			taskManager.setupTask(getConnectionTask());

		} else {
			disposeReader();
			if (_parametersConfigurationView != null) {
				_parametersConfigurationView.UpdateUI();
			}
		}
	}

	/**
	 * connect takes its task from here, so a subclass can override it to change how the reader is
	 * made.
	 */
	protected Task getConnectionTask() {
		return new CreateBluetoothReaderTask(getResources());
	}

	@Override
	public void ProcessResponse(IRequest request, IResponse response) {
		try {
			// Only the firmware ReadData request is sent with this receiver; any other type is
			// logged through the catch below.
			if (request.GetRequestType() != ERequestType.ReadData)
				throw new Exception("Unsupported request type");
			// A null or failed response only logs; the tree keeps its unfiltered visibility and
			// the UI is not refreshed.
			if (response == null || response.GetResponseType() != EResponseType.Success) {
				Log.i("Reading parameter", "Response:[" + (response == null ? null : response.GetResponseType()) + "] Parameter:" + firmwareParameter.Title());
				return;
			}

			ReadDataResponse readDataResponse = (ReadDataResponse) response;
			UnsignedByteArray responseData = readDataResponse.Data();


			ParameterValue parameterValue = firmwareParameter.Register().DataType().ParseValue(responseData);

			float version = 0;

			// For array types the text loses its commas before parsing, so "1,2" becomes "12" and
			// 12.0; text that is not a number throws and is logged.
			if (firmwareParameter.Register().DataType() instanceof ArrayDataType) {
				String value = parameterValue.toString().replace(",", "");
				version = Float.parseFloat(value);
			} else {
				// Types not listed leave the version at 0.
				switch (firmwareParameter.Register().DataType().Type()) {
					case Char:
						version = parameterValue.GetAsChar();
						break;
					case Float:
						version = parameterValue.GetAsFloat();
						break;
					case Ulong:
						version = parameterValue.GetAsInt();
						break;
					case Short:
					case Ushort:
						version = parameterValue.GetAsShort();
						break;
					default:
						break;
				}
			}

			root.UpdateVisibilityWithFirmWareVersion(version);

			// The root and activity are captured in final locals for use inside the posted
			// Runnable, where the adapter is rebuilt so hidden groups drop out.
			final ParameterGroupViewModel rootSnapshot = root;
			final ModuleConfigurationActivity configurationView = this;
			RunOnUiThread(new Runnable() {
				@Override
				public void run() {
					tree_adapter = new ParametersGroupsViewAdapter(configurationView, rootSnapshot);
					treeView.setAdapter(tree_adapter);
					_parametersConfigurationView.UpdateUI();
					_parametersConfigurationView.RereadConnectionProperty();
					treeView.invalidate();
				}
			});

		} catch (Exception e) {
			Log.e("ReceiveValue", String.valueOf(e.getMessage()));
			e.printStackTrace();
		}
	}
	
	@Override
	public void Vibrate(){
		vibrationHelper.Vibrate();
	}

	@Override
	public void StartProceedRequests() {
		
	}

	@Override
	public void StopProceedRequests() {				
	}

	@Override
	public Activity getContext() {
		return this;
	}
}
