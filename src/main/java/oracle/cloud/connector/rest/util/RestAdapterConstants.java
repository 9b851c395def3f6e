/*
 * Holds the fixed string names used by the REST connector for request and response settings,
 * credential entries, OAuth token values and feature identifiers, plus two namespace URIs. The
 * class has only public static final String fields and no behaviour, so a changed value changes
 * every place that refers to it.
 */
package oracle.cloud.connector.rest.util;

public class RestAdapterConstants {
    /**
     * Request and response settings come in matching pairs, such as REQUEST_MEDIA_TYPE and
     * RESPONSE_MEDIA_TYPE, and should be kept in step when one side is changed.
     */
    public static final String REQUEST_MEDIA_TYPE = "RequestMediaType";
    public static final String REQUEST_ELEMENT_NAME = "RequestElementName";
    public static final String REQUEST_ELEMENT_NS = "RequestElementNS";
    public static final String MULTIPART_REQUEST_PAYLOAD_TYPE = "multipartRequestPayloadType";
    public static final String MULTIPART_RESPONSE_PAYLOAD_TYPE = "multipartResponsePayloadType";
    public static final String ATTACHMENT_PROPERTY_XPATH_INFO = "attachmentXpathInfo";
    public static final String IS_RESPONSE_RAW_BYTES = "isResponseRawBytes";
    public static final String IS_REQUEST_RAW_BYTES = "isRequestRawBytes";
    public static final String REQUEST_SAMPLE_TYPE= "RequestSampleType";
    public static final String RESPONSE_SAMPLE_TYPE= "ResponseSampleType";
    public static final String RESPONSE_MEDIA_TYPE = "ResponseMediaType";
    public static final String RESPONSE_ELEMENT_NAME = "ResponseElementName";
    public static final String RESPONSE_ELEMENT_NS = "ResponseElementNS";
    public static final String RESOURCE_URI = "ResourceURI";
    public static final String HTTP_VERB = "HttpVerb";
    /**
     * Lower-case values, unlike the camel-case setting names around them.
     */
    public static final String CRED_USERNAME = "username";
    public static final String CRED_PASSWORD  = "password";
    /**
     * RestAccessTokenManager passes this same value as a literal to getCSFCredentials, so the two
     * must match.
     */
    public static final String CREDENTIAL_MAP = "oracle.cloud.adapter";
    /**
     * Both the constant names and the values of the OAuth entries carry the OAUTH_ prefix.
     */
    public static final String OAUTH_CREDENTIALS_ACCESS_TOKEN = "OAUTH_CREDENTIALS_ACCESS_TOKEN";
    public static final String OAUTH_ACCESS_TOKEN_EXP_TIME = "OAUTH_ACCESS_TOKEN_EXP_TIME";
    public static final String OAUTH_CREDENTIALS_REFRESH_TOKEN = "OAUTH_CREDENTIALS_REFRESH_TOKEN";
    public static final String IS_DESIGN_TIME = "isDesignTime";
    public static final String ADD_NILLALE_ATTRIBUTE = "addNillableAttribute";
    public static final String REQ_JSON_TOP_LEVEL_ARRAY = "requestJsonTopLevelArray";
    public static final String RES_JSON_TOP_LEVEL_ARRAY = "responseJsonTopLevelArray";
    public static final String SCHEMA_BASE_URI = "http://xmlns.oracle.com/cloud/adapter/REST/";
    /**
     * The standard W3C XML Schema namespace URI.
     */
    public static final String W3C_SCHEMA_URI = "http://www.w3.org/2001/XMLSchema";
    public static final String BASE_URL = "baseUrl";
    public static final String REST_ENDPOINT_DESCRIPTION = "restEndpointDescription";
    public static final String JSON_BADGERFISH_Complient = "badgerFishComplient";
    /**
     * Feature identifiers are dotted names that all begin with "oic.cloudadapter.adapter.rest.",
     * unlike the short setting names above.
     */
    public static final String MVRP_FEATURE_ID = "oic.cloudadapter.adapter.rest.mvrp";
    public static final String INBOUND_OCTET_STREAM_FEATURE_ID = "oic.cloudadapter.adapter.rest.inboundoctetstream";
    public static final String IS_RAW_ENABLED_INBOUND = "isRAWEnabledInInbound";
    public static final String REST_SCHEMA_SELECTION = "RestSchemaSelection";
    public static final String OPENAPI_FEATURE_ID = "oic.cloudadapter.adapter.rest.openapiurl";
}
