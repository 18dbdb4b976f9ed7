/*
 * The states the lock-alarm model reports; NONE holds until Start, Stop or a reply replaces it.
 */
package ru.rennevia.moduleconfigurator.lockalarm;

public enum ELockAlarmState {

    NONE,

    UNAVAILABLE,

    UNKNOWN,

    LOCKED,

    UNLOCKED

}
