package ru.rennevia.moduleconfigurator.moduleprofile;

public interface IModuleProfile extends IModuleProfileInfo {

	Iterable<IParameterDataType> GetParameterDataTypes();

	IParameterGroup getRootParameterGroup();

	/**
	 * LockAlarmModel treats a null from this or from getCommandByName as lock support being
	 * unavailable.
	 */
	IParameter getParameterByName(String name, boolean global);

	ICommand getCommandByName(String commandName);

	/**
	 * Проверяет наличие тега версии прошивки (FirmwareVersionTag) в XML файле
	 */
	boolean firmwareVersionTagExists();

	/**
	 * Возвращает строковое значение версии прошивки, на котором спарсило файл
	 */
	String getFirmwareVersionTag();

}
