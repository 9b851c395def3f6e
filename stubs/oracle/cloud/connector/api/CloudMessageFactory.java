// Stands in for the host's message factory.
package oracle.cloud.connector.api;

public class CloudMessageFactory {
    public static CloudMessageFactory newInstance() {
        return new CloudMessageFactory();
    }

    public CloudMessage createCloudMessage(MessageType type) {
        return new CloudMessage(type);
    }
}
