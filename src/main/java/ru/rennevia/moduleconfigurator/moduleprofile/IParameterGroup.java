package ru.rennevia.moduleconfigurator.moduleprofile;

/**
 * Groups form a tree through ParentGroup and ChildGroups. Each group holds its own parameters and
 * commands.
 */
public interface IParameterGroup {

	String Title();

	String Tag();

	String UiType();

	IParameterGroup ParentGroup();

	Iterable<IParameterGroup> ChildGroups();

	Iterable<ICommand> Commands();

	Iterable<IParameter> Parameters();

	IParameter GetParameterByName(String name, boolean checkAllGroup);

	ICommand GetCommandByName(String commandName);

	/**
	 * Проверяет наличие команд в группе
	 */
	boolean IsExistsCommands();

	boolean IsExistsChildGroups();

	boolean IsExistsParameters();

	boolean RefreshGroup();

	/**
	 * Проверяет в зависимости от версии ПО видимость группы параметров (Visible
	 * = true)
	 *
	 * @param remoteFirmwareVersion - версия прошивки на модуле
	 * @return
	 */
	boolean CheckVisibilityForFirmwareVersion(float remoteFirmwareVersion);
}
