// Stands in for the application server's platform support factory.
package oracle.jrf;

public class ServerPlatformSupportFactory {
    public static ServerPlatformSupport getInstance() {
        return new ServerPlatformSupport();
    }
}
