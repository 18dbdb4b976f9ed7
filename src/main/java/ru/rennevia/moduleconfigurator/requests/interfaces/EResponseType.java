package ru.rennevia.moduleconfigurator.requests.interfaces;

/**
 * Success is the only non-error value apart from Remove.
 */
public enum EResponseType {

    /**
     * Команда успешно отработана
     */
    Success,
    /**
     * Ответ более не нужен, нужно очередь удалить.
     */
    Remove,
    /**
     * Некорректный код ответа
     */
    ErrorResponseCommand,
    /**
     * Модуль отвечает с другим адресом
     */
    ErrorResponseModuleAddress,
    /**
     * Некорректный адресс регистра
     */
    ErrorResponseRegisterAddress,
    /**
     * Ошибка записи данных
     */
    ErrorWriteData,
    /**
     * Ошибка отправки контрольной суммы
     */
    ErrorSendCrc,
    /**
     * Некорректная контрольная сумма
     */
    ErrorReceiveCrc,
    /**
     * Некорректный адрес регистра в пришедшей из средства разработки посылке
     */
    ErrorRequestAddress,
    /**
     * Некорректная длинна пришедшей из средства разработки посылке
     */
    ErrorMessageLength,
    /**
     * Ошибка данных пришедших из средства разработки
     */
    ErrorRequestData,
    /**
     * Не активирован ни один из режимов работы
     */
    ErrorUnknownMode,
    /**
     * Описание модуля не существует
     */
    ErrorModuleConfigurationDoesNotExist,
    /**
     * Пустое тело ответа
     */
    ErrorEmptyResponseBody,
    /**
     * Ошибка размера запроса
     */
    ErrorResponseSize,
    /**
     * Ошибка исполнения команды
     */
    ErrorCommandNotExecuted,
    /**
     * Неизвестный код ошибки
     */
    UnknownErrorType,
    /**
     * Ошибка исполнения команды
     */
    Error
}
