package ru.rennevia.moduleconfigurator.moduleprofile.firmwareversion;

/**
 * Comparison that LogicOperation applies between a firmware version and its threshold.
 */
public enum ELogicOperationType {
 GreaterThan , //gt
 GreaterThanEquals ,//gte
 LessThan ,// lt
 LessThanEquals // lte
}
