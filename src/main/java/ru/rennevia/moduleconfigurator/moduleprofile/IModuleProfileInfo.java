package ru.rennevia.moduleconfigurator.moduleprofile;

/**
 * Identity and communication settings of a profile. IModuleProfile adds the parameters and
 * commands.
 */
public interface IModuleProfileInfo {

    String getCommunicationInterface();

    short getModuleCommunicationAddress();

    String getModuleName();

    String getModuleDescription();

    /**
     * Возвращает значение версии профиля, на котором спарсило файл
     */
    String getProfileVersion();

    /**
     * Возвращает значение в милисекундах после которого необходимо перерисовывать параметры
     */
    int getRequestsRefreshPeriod();

    int getResourceId();
}
