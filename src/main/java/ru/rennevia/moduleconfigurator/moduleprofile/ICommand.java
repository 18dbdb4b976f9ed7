package ru.rennevia.moduleconfigurator.moduleprofile;

/**
 * A module command from the profile. LockAlarmModel looks up LockAlarm and UnlockAlarm by name.
 */
public interface ICommand {
    String GetName();

    short GetCommandCode();

    String GetTag();

    IRegister Register();

    /**
     * Проверяет видимость команды (Visible = true)
     */
    boolean Visible();

    /**
     * Проверяет нужна ли блокировка команды сирены (AlarmLock = true)
     */
    boolean needsAlarmLock();

    /**
     * Возвращает имя файла с изображением (ImageName = имя файла)
     */
    String ImageName();
}
