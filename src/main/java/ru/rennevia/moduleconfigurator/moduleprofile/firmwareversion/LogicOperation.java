/*
 * Parses one firmware-version condition, a comparison prefix followed by a number such as
 * "gte1.5", and tests a version against it. The constructor fixes the operator and threshold once,
 * and CheckVisibilityForFirmwareVersion applies them to each version it is given.
 */
package ru.rennevia.moduleconfigurator.moduleprofile.firmwareversion;

public class LogicOperation  {
    private final ELogicOperationType _operationType;
    private final float version_number;
    public LogicOperation(String condition) throws Exception {
            // The three-letter prefixes are tested before their two-letter forms, because "gte1"
            // also starts with "gt" and would otherwise leave "e1" to parse.
            if(condition.startsWith("gte")){
                _operationType= ELogicOperationType.GreaterThanEquals;
                condition=condition.substring(3);
            }
            else if(condition.startsWith("gt")){
                _operationType= ELogicOperationType.GreaterThan;
                condition=condition.substring(2);
            }
            else if(condition.startsWith("lte")){
                _operationType= ELogicOperationType.LessThanEquals;
                condition=condition.substring(3);
            }
            else if(condition.startsWith("lt")){
                _operationType= ELogicOperationType.LessThan;
                condition=condition.substring(2);
            }
            else throw new  Exception();
            // Whatever follows the prefix must be a float, so "gt1.x" throws
            // NumberFormatException.
            version_number=Float.parseFloat(condition);
    }



    public boolean CheckVisibilityForFirmwareVersion(float firmwareVersion) throws Exception {
        switch (_operationType){

            case GreaterThan:
                return  firmwareVersion>version_number;

            case GreaterThanEquals:
                return  firmwareVersion>=version_number;

            case LessThan:
                return  firmwareVersion<version_number;

            case LessThanEquals:
                return  firmwareVersion<=version_number;

            default:
                throw new Exception();
        }
    }
}
