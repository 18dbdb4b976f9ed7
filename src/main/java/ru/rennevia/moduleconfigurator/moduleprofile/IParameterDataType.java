package ru.rennevia.moduleconfigurator.moduleprofile;

import ru.rennevia.moduleconfigurator.byteUtils.UnsignedByteArray;
import ru.rennevia.moduleconfigurator.viewmodel.ParameterValue;

public interface IParameterDataType {

	String Name();

	/**
	 * Возвращает тип хранящихся данных (Type)
	 */
	EParametrValueType Type();

	/**
	 * Возвращает тип компонента редактирования (UiEditorType)
	 */
	String UiEditorType();

	/**
	 * Возвращает значение необходимости перезаписи данных (IsNeedRewriteDataInSave)
	 */
	boolean IsNeedRewriteDataInSave();

	/**
	 * Возвращает размер данных в байтах
	 */
	int GetByteLength() throws Exception;

	/**
	 * LockAlarmModel accepts a null or IsNull result here and leaves the state UNKNOWN.
	 */
	ParameterValue ParseValue(UnsignedByteArray data) throws Exception;

	UnsignedByteArray GetWriteData(ParameterValue parameterValue) throws Exception;

	UnsignedByteArray OverrideMemoryDump(UnsignedByteArray memoryDump,
			ParameterValue parameterValue) throws Exception;

	void UpdateLogicForFirmwareVersion(float targetFirmwareVersion) throws Exception;
}
