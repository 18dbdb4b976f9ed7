package ru.rennevia.moduleconfigurator.moduleprofile;

/**
 * Identity and communication settings of a profile. IModuleProfile adds the parameters and
 * commands.
 */
public interface IModuleProfileInfo {

    public abstract String getCommunicationInterface();

    public abstract short getModuleCommunicationAddress();

    public abstract String getModuleName();

    public abstract String getModuleDescription();

    /**
     * Возвращает значение версии профиля, на котором спарсило файл
     */
    public abstract String getProfileVersion();

    /**
     * Возвращает значение в милисекундах после которого необходимо перерисовывать параметры
     */
    public abstract int getRequestsRefreshPeriod();

    public abstract int getResourceId();
}
