/*
 * Lists what a configuration screen offers the code that drives it: selecting a parameter group,
 * inflating views, running work on the UI thread, toasts and vibration, alarm and connection
 * state, its activity and the request provider.
 */
package ru.rennevia.moduleconfigurator;

import android.app.Activity;
import android.view.View;

import ru.rennevia.moduleconfigurator.requests.interfaces.IRequestProvider;

public interface IConfigurationView {
	public void SetSelectedParameterGroup(XNodeInfo selectedNode, boolean scrollToSelected);
	public boolean IsDebugMode();
	public View Inflate(int resource);
	public void RunOnUiThread(Runnable action);
	public boolean isAlarmLocked();
	public boolean IsConnected();
	public void ShowToast(int resId, boolean longMessage);
	public void ShowToast(String message, boolean longMessage);
	public void Vibrate();
	public void AlarmStateChanged();
	public Activity getContext();
	public IRequestProvider getRequestProvider();
}
