// Stands in for the host's resource builder for Jersey 2 resources.
package oracle.cloud.connector.impl.rest;

public class RESTResourceBuilderJersey2 extends RESTResourceBuilder {
    public RESTResourceBuilderJersey2(RESTResourceJersey2 resource) {
        super(resource);
    }
}
