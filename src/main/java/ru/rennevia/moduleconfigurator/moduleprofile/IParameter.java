package ru.rennevia.moduleconfigurator.moduleprofile;

/**
 * A profile parameter. Its register gives the address and the data type used to read and parse the
 * value.
 */
public interface IParameter {

	/**
	 * Возвращает тутл параметра
	 */
	String Title();

	/**
	 * Возвращает значение тэга параметра
	 */
	String Tag();

	/**
	 * Возвращает значение полного тэга параметра
	 */
	String FullTag();

	/**
	 * Проверяет глобальность параметра (Global = true)
	 */
	boolean IsGlobal();

	boolean Visible();

	/**
	 * Проверяет обновление (RefreshParameterValue = true)
	 */
	boolean RefreshParameterValue();

	boolean ImmediateWriteValueToModuleAfterChange();

	/**
	 * Проверяет в зависимости от версии ПО видимость параметра
	 *
	 * @param remoteFirmwareVersion - версия прошивки на модуле
	 * @return
	 */
	boolean CheckVisibilityForFirmwareVersion(float remoteFirmwareVersion);

	IParameterFormat Format();

	/**
	 * LockAlarmModel builds every poll request from this register's Address and byte length.
	 */
	IRegister Register();
}
