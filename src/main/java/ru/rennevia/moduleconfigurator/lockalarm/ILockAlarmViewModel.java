/*
 * Callback through which the lock-alarm model reports a possible state change to its view.
 */
package ru.rennevia.moduleconfigurator.lockalarm;

public interface ILockAlarmViewModel {
    void StateChanged();
}
