// Stands in for the host's outbound REST request sent through Jersey 2.
package oracle.cloud.connector.impl.rest;

public class RESTResourceJersey2 extends RESTResource {
    public RESTResourceJersey2(String uri, String method) {
        super(uri, method);
    }

    private RESTResourceJersey2(RESTResourceJersey2 resource) {
        super(resource);
    }

    @Override
    RESTResource copy() {
        return new RESTResourceJersey2(this);
    }

    @Override
    public boolean isJersey2() {
        return true;
    }
}
