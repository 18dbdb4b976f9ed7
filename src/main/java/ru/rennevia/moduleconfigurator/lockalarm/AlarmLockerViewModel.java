/*
 * Drives the alarm-lock menu item of the configuration activity from a LockAlarmModel that it
 * owns. The model calls StateChanged, which moves to the UI thread to notify the activity, redraw
 * the item and rebuild the options menu. Taps come back through onClick to toggle the lock. Start
 * begins polling and dispose stops it and ends the model's timer. setView can swap in a new menu
 * item whenever the menu is recreated.
 */
package ru.rennevia.moduleconfigurator.lockalarm;

import android.util.Log;
import android.view.MenuItem;

import ru.rennevia.moduleconfigurator.ModuleConfigurationActivity;
import ru.rennevia.moduleconfigurator.R;
import ru.rennevia.moduleconfigurator.moduleprofile.IModuleProfile;

public class AlarmLockerViewModel implements ILockAlarmViewModel {

    private final ModuleConfigurationActivity configuration_view;
    private final LockAlarmModel _model;
    private MenuItem _menuItem;


    /**
     * The model is built before setView, so the first redraw already shows its initial state. That
     * state is UNAVAILABLE when the profile lacks the parameter or a command, and otherwise NONE,
     * which is drawn as unknown. Exceptions from the model's null checks propagate to the caller.
     */
    public AlarmLockerViewModel(ModuleConfigurationActivity configuration_view, IModuleProfile profile, MenuItem item) throws Exception {
        this.configuration_view = configuration_view;
        _model = new LockAlarmModel(configuration_view.getRequestProvider(), profile, this);
        setView(item);
    }

    /**
     * A tap while disconnected does nothing; when connected, the model toggles only from LOCKED or
     * UNLOCKED.
     */
    public void onClick() {
        if (configuration_view.IsConnected()) {
            _model.ChangeLockState();
        }
    }

    /**
     * Stop resets the state to UNKNOWN unless it is UNAVAILABLE, so the item shows the unknown
     * title. The model's timer ends here.
     */
    public void dispose() {
        _model.Stop();
        _model.dispose();
        updateView();
    }

    /**
     * Skipped when the state is UNAVAILABLE, so such an item keeps its unknown title and no state
     * notification is sent.
     */
    public void Start() throws InterruptedException {
        if (_model.getAlarmState() != ELockAlarmState.UNAVAILABLE) {
            _model.Start();
        }
    }

    @Override
    public void StateChanged() {
        // Model callbacks can arrive on the timer thread or a response thread, so all view work is
        // posted to the UI thread.
        configuration_view.RunOnUiThread(new Runnable() {
            @Override
            public void run() {
                configuration_view.AlarmStateChanged();
                updateView();
                configuration_view.supportInvalidateOptionsMenu();
            }
        });
    }

    /**
     * Does nothing before setView supplies an item. The defaults are a disabled-lock icon and the
     * generic title. For example, LOCKED while disconnected disables the item and keeps that icon.
     * UNKNOWN, NONE and UNAVAILABLE change only the title and leave the enabled flag as it was.
     * Exceptions are logged so a bad redraw does not break the UI callback.
     */
    private void updateView() {
        if (_menuItem == null) return;

        int iconId = R.drawable.lock_locked_disabled;
        int textId = R.string.menu_lock_alarm;

        try {

            switch (_model.getAlarmState()) {
                case LOCKED:
                    textId = R.string.alarm_locked;
                    if (configuration_view.IsConnected()) {
                        _menuItem.setEnabled(true);
                        iconId = R.drawable.lock_locked_normal;
                    } else {
                        _menuItem.setEnabled(false);
                    }
                    break;
                case UNLOCKED:
                    textId = R.string.alarm_unlocked;
                    _menuItem.setChecked(false);
                    if (configuration_view.IsConnected()) {
                        _menuItem.setEnabled(true);
                        iconId = R.drawable.lock_unlocked_normal;
                    } else {
                        _menuItem.setEnabled(false);
                        iconId = R.drawable.lock_unlocked_disabled;
                    }
                    break;
                case UNKNOWN:
                case NONE:
                case UNAVAILABLE:
                    textId = R.string.alarm_unknown;
                    break;
                default:
                    iconId = 0;
                    break;
            }
            _menuItem.setTitle(textId);
            _menuItem.setIcon(iconId);
        }
        catch (Exception e){
            Log.e("tag", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
    }

    /**
     * UNAVAILABLE counts as locked together with LOCKED; UNKNOWN and NONE do not.
     */
    public boolean isAlarmLocked() {
        ELockAlarmState alarmState = _model.getAlarmState();
        return alarmState == ELockAlarmState.LOCKED || alarmState == ELockAlarmState.UNAVAILABLE;
    }

    /**
     * Stores the item and redraws it at once, so a freshly inflated menu shows the current state.
     */
    public void setView(MenuItem item) {
        _menuItem = item;
        updateView();
    }
}
