// Stands in for the host's payload types.
package oracle.cloud.connector.api;

public enum MessageType { XML, JSON }
