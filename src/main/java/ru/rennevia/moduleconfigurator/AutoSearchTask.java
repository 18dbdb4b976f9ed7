package ru.rennevia.moduleconfigurator;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Callable;

import ru.rennevia.moduleconfigurator.moduleprofile.IModuleProfileInfo;
import ru.rennevia.moduleconfigurator.requests.imp.RequestProviderFactory;
import ru.rennevia.moduleconfigurator.requests.interfaces.IDataStream;
import ru.rennevia.moduleconfigurator.requests.interfaces.IRequestProvider;
import ru.rennevia.moduleconfigurator.requests.interfaces.IRequestProviderCallback;
import ru.rennevia.moduleconfigurator.task.Task;

/**
 * Tries each profile from the XML list over one shared stream. The first profile whose interface
 * initializes wins, and its resource id becomes the result.
 */
public class AutoSearchTask extends Task implements IRequestProviderCallback{

	public String ErrorMessage;
	/**
	 * -1 means no profile was found. MainActivity accepts only ids above zero.
	 */
	private int _profileResourceId = -1;
	private boolean is_initialized = false;
	private boolean is_answered = false;
	private final Callable<IDataStream> _getDataReaderCb;
	
	public AutoSearchTask(Resources _resources, Callable<IDataStream> getDataReaderCb) {
		super(_resources, _resources.getString(R.string.AutoSearch_Connecting));
		_getDataReaderCb = getDataReaderCb;
	}

	public int getProfileResourceId(){
		return _profileResourceId;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		IDataStream _dataReader = null;
		try {
			//Попытка соединиться с устройством
			publishProgress(getResources().getString(R.string.AutoSearch_Connecting));
			// Runs on the background thread. A null stream or one that is not connected ends the
			// search with a connection error.
			_dataReader = _getDataReaderCb.call();
			//если есть связь с модулем переключить текст и проверить в фооновом потоке запросы
			if(_dataReader == null){
				ErrorMessage = getResources().getString(R.string.AutoSearch_ErrorConnection);
				return false;
			}
			else if(!_dataReader.IsConnected()){
				ErrorMessage = getResources().getString(R.string.AutoSearch_ErrorConnection); 
				return false;
			}
			publishProgress(getResources().getString(R.string.AutoSearch_LoadingModuleProfile));
			ArrayList<IModuleProfileInfo> lModulesInfoList = 
					XmlProfileListInfoProvider.GetAvailableList(getResources());
			RequestProviderFactory factory = new RequestProviderFactory();
			//проверить что можно соединиться с полученым профилем
			for(IModuleProfileInfo profileInfo: lModulesInfoList){
				//обновить статус
				publishProgress(profileInfo.getModuleName());
				//попытка инициализировать модуль у полученого профиля
				IRequestProvider provider = factory.CreateProvider(
						profileInfo.getCommunicationInterface(), _dataReader,
						profileInfo.getModuleCommunicationAddress(), this);
				provider.InitInterface();
				//заснуть до получения события
				synchronized (this) {
					while (!is_answered)
						this.wait();
					is_answered = false;
				}
				// Each provider is disposed before the next profile is tried. The stream stays
				// open until finally.
				provider.dispose();
				// Cancellation is seen only between profiles, after the current wait returns.
				if(isCancelled())
					return false;
				if(isInitCompleted()){//удалось соединиться
					//установить id полученого профиля в качестве результата и вернуть тру
					_profileResourceId = profileInfo.getResourceId();
					return true;	
				}
			}
			// No profile answered. ErrorMessage stays null, so the caller shows its generic
			// message.
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		finally{
			// Runs on every exit, success included, so the stream never outlives the search.
			if(_dataReader != null)
				_dataReader.dispose();
		}
		
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
	}

	@Override
	public void StartProceedRequests() {
	}

	@Override
	public void StopProceedRequests() {
	}

	/**
	 * Sets the flags under the same lock the search thread waits on, then wakes it. An answer that
	 * comes before the wait starts is kept in is_answered, so it is not lost.
	 */
	@Override
	public void InitInterfaceSuccess() {
		synchronized (this) {
			is_initialized = true;
			is_answered = true;
			this.notify();
		}
	}

	@Override
	public void InitInterfaceFailed() {
		synchronized (this) {
			is_initialized = false;
			is_answered = true;
			this.notify();
		}
	}

	@Override
	public void onConnectionLost() {
	}
	
	/**
	 * Reflects only the most recently tried profile.
	 */
	public boolean isInitCompleted(){
		return is_initialized;
	}

}
