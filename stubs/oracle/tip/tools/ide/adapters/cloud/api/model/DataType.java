// Stands in for the host's data types.
package oracle.tip.tools.ide.adapters.cloud.api.model;

public enum DataType { STRING, INTEGER, DOUBLE, BOOLEAN, FLOAT, SHORT }
