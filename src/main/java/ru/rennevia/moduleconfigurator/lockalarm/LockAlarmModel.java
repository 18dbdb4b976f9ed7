/*
 * Tracks whether the module's alarm is locked by polling one profile parameter, and sends lock and
 * unlock commands. The constructor looks up the parameter and both commands by name. If any of
 * them is missing, the state is fixed at UNAVAILABLE and no timer exists. Otherwise a timer sends
 * a read request on each tick while Start has enabled polling. Every reply, to a read or to a
 * command, comes back to ProcessResponse, which updates the state and notifies the view model. A
 * command reply always triggers a fresh read, so the state after a toggle comes from the module.
 */
package ru.rennevia.moduleconfigurator.lockalarm;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import ru.rennevia.moduleconfigurator.moduleprofile.ICommand;
import ru.rennevia.moduleconfigurator.moduleprofile.IModuleProfile;
import ru.rennevia.moduleconfigurator.moduleprofile.IParameter;
import ru.rennevia.moduleconfigurator.requests.CommandRequest;
import ru.rennevia.moduleconfigurator.requests.ReadDataResponse;
import ru.rennevia.moduleconfigurator.requests.ReadValueRequest;
import ru.rennevia.moduleconfigurator.requests.interfaces.ERequestType;
import ru.rennevia.moduleconfigurator.requests.interfaces.EResponseType;
import ru.rennevia.moduleconfigurator.requests.interfaces.IRequest;
import ru.rennevia.moduleconfigurator.requests.interfaces.IRequestProvider;
import ru.rennevia.moduleconfigurator.requests.interfaces.IResponse;
import ru.rennevia.moduleconfigurator.requests.interfaces.IResponseReceiver;
import ru.rennevia.moduleconfigurator.viewmodel.ParameterValue;

public class LockAlarmModel implements IResponseReceiver {

    /**
     * Names looked up in the module profile; the parameter is searched with the global flag set.
     */
    public static final String LogicOffUserParameterName = "LogicOffUser";
    public static final String LockAlarmCommandName = "LockAlarm";
    public static final String UnLockAlarmCommandName = "UnlockAlarm";

    private final IParameter lock_alarm_parameter;
    private final ICommand lock_alarm_command;
    private final ICommand unlock_alarm_command;

    private final ILockAlarmViewModel view_model;
    private final IRequestProvider request_provider;
    private final IModuleProfile moduleProfile;

    /**
     * Guarded by this object's monitor, because the timer thread, response callbacks and UI calls
     * all read or write it.
     */
    private ELockAlarmState lock_state;

    /**
     * Guarded by the _timer monitor. Where both locks are taken, the order is always _timer first
     * and then this.
     */
    private boolean _isStarted = false;
    /**
     * Null when the model is UNAVAILABLE; Start, Stop and dispose check for this.
     */
    Timer _timer;

    public LockAlarmModel(IRequestProvider request_provider, final IModuleProfile moduleProfile, ILockAlarmViewModel view_model) throws Exception {

        // Each missing dependency throws an exception whose message is the argument's name.
        if (request_provider == null) throw new Exception("requestProvider");
        if (moduleProfile == null) throw new Exception("moduleProfile");
        if (view_model == null) throw new Exception("view_model");

        lock_state = ELockAlarmState.NONE;

        this.view_model = view_model;
        this.request_provider = request_provider;
        this.moduleProfile = moduleProfile;

        this.lock_alarm_parameter = moduleProfile.getParameterByName(
                LogicOffUserParameterName, true);
        this.lock_alarm_command = moduleProfile.getCommandByName(LockAlarmCommandName);
        this.unlock_alarm_command = moduleProfile.getCommandByName(UnLockAlarmCommandName);


        // One missing piece disables the whole feature. No timer is created, and the state stays
        // UNAVAILABLE because Start and Stop never overwrite that value.
        if (this.lock_alarm_parameter == null
                || this.lock_alarm_command == null
                || this.unlock_alarm_command == null)
            lock_state = ELockAlarmState.UNAVAILABLE;
        else {
            final LockAlarmModel receiver = this;
            _timer = new Timer("LockAlarmTimer");


            // The first tick comes after 1000 ms, then one every 2000 ms, on the timer's own
            // thread. Ticks run from construction but send nothing until Start sets the flag. Each
            // read covers the parameter's register address and its data type's byte length, and
            // its reply goes to ProcessResponse. Exceptions are caught because an uncaught one in
            // a TimerTask would end the timer thread.
            _timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        boolean isStarted;
                        synchronized (_timer) {
                            isStarted = _isStarted;
                        }
                        if (isStarted) {
                            int addr = lock_alarm_parameter.Register().Address();
                            int len = lock_alarm_parameter.Register().DataType().GetByteLength();

                            request_provider.DoRequest(new ReadValueRequest((short) addr, (short) len, receiver));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000, 2000);
        }
    }

    /**
     * Reads under the same monitor the writers use, so callers on other threads see the latest
     * state.
     */
    public ELockAlarmState getAlarmState() {
        synchronized (this) {
            return lock_state;
        }
    }

    /**
     * Resets the state to UNKNOWN before polling resumes, so the view shows unknown until the
     * first read arrives. The view model is notified even when no timer exists.
     */
    public void Start() throws InterruptedException {
        if (_timer != null) {
            synchronized (_timer) {
                _isStarted = true;
                synchronized (this) {
                    if (lock_state != ELockAlarmState.UNAVAILABLE) lock_state = ELockAlarmState.UNKNOWN;
                }
            }
        }

        view_model.StateChanged();
    }

    /**
     * Disables polling. The timer keeps ticking but sends no requests until dispose.
     */
    public void Stop() {
        if (_timer != null) {
            synchronized (_timer) {
                _isStarted = false;
                synchronized (this) {
                    if (lock_state != ELockAlarmState.UNAVAILABLE) lock_state = ELockAlarmState.UNKNOWN;
                }
            }
        }

        view_model.StateChanged();
    }

    /**
     * Ends the timer thread for good; the model polls no more after this.
     */
    public void dispose() {
        if (_timer != null)
            _timer.cancel();
    }

    /**
     * Runs on whatever thread the request provider delivers replies on.
     */
    @Override
    public void ProcessResponse(IRequest request, IResponse response) {
        try {
            // On the command path, a null reply marks the state UNKNOWN without notifying. The
            // read sent right after reports the real state, and the change check on that read's
            // reply notifies if the state differs.
            if (request.GetRequestType() == ERequestType.Command) {
                CommandRequest cmdRequest = (CommandRequest) request;
                if (response == null) {
                    synchronized (this) {
                        lock_state = ELockAlarmState.UNKNOWN;
                    }
                    Log.e("Execute command", "Empty response:" + cmdRequest.Command().GetName());
                } else {
                    Log.e("Execute command", "Response:" + "[" + response.GetResponseType() + "]" + " Parameter:" + cmdRequest.Command().GetName());
                }

                int addr = lock_alarm_parameter.Register().Address();
                int len = lock_alarm_parameter.Register().DataType().GetByteLength();
                request_provider.DoRequest(new ReadValueRequest((short) addr, (short) len, this));
            } else if (request.GetRequestType() == ERequestType.ReadData) {
                // previousState is captured inside the lock, so the later comparison sees exactly
                // the value this reply replaced.
                ELockAlarmState previousState;
                synchronized (this) {
                    previousState = lock_state;
                    if (response == null) {
                        lock_state = ELockAlarmState.UNKNOWN;
                        Log.i("Reading parameter", "Empty response");
                    } else if (response.GetResponseType() == EResponseType.Success) {
                        lock_state = ELockAlarmState.UNKNOWN;
                        ReadDataResponse readSuccessResponse = (ReadDataResponse) response;
                        ParameterValue value = lock_alarm_parameter.Register().DataType().ParseValue(readSuccessResponse.Data());
                        if (value != null && !value.IsNull()) {
                            Log.d("LOCKED Value", value.toString());
                            if (value.Value() instanceof Boolean) {
                                if (value.GetAsBoolean()) lock_state = ELockAlarmState.LOCKED;
                                else lock_state = ELockAlarmState.UNLOCKED;
                            } else if (value.Value() instanceof Short) {
                                if (value.GetAsShort() == 1) lock_state = ELockAlarmState.LOCKED;
                                else lock_state = ELockAlarmState.UNLOCKED;
                            }
                        }
                    } else {
                        Log.i("Reading parameter", "Response:" + "[" + response.GetResponseType() + "]" + " Parameter:" + lock_alarm_parameter.Title());
                        lock_state = ELockAlarmState.UNKNOWN;
                    }
                }
                // Notifies only on a real change, so repeated LOCKED reads every two seconds cause
                // one redraw rather than one per poll.
                if (previousState != getAlarmState()) view_model.StateChanged();
            }
        }catch (Exception e){
            // If a step throws after the state was written, for example the cast just after
            // UNKNOWN is set, that state stays and no notification is sent for this reply.
            Log.e("tag", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
    }


    /**
     * Toggles from the last polled state: LOCKED sends the unlock command, UNLOCKED sends the lock
     * command, and NONE, UNKNOWN or UNAVAILABLE send nothing. The new state is seen only after the
     * follow-up read that the reply triggers.
     */
    public void ChangeLockState() {
        try {
            switch (getAlarmState()) {
                case LOCKED:
                    request_provider.DoRequest(new CommandRequest(unlock_alarm_command, this));
                    break;
                case UNLOCKED:
                    request_provider.DoRequest(new CommandRequest(lock_alarm_command, this));
                    break;
            }
        }
        catch (Exception e){
            Log.e("ChangeLockState", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
    }

    /**
     * Sends the lock command whatever the current state; its reply takes the same command path as
     * a toggle.
     */
    public void Lock() {
        try {
            request_provider.DoRequest(new CommandRequest(lock_alarm_command, this));
        }
        catch (Exception e){
            Log.e("ChangeLockState", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of Lock for the unlock command; errors are logged in the same way.
     */
    public void UnLock() {
        try {
            request_provider.DoRequest(new CommandRequest(unlock_alarm_command, this));
        }
        catch (Exception e){
            Log.e("ChangeLockState", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
    }
}
