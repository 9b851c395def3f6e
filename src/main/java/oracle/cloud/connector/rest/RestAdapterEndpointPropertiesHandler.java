/*
 * Prepares a REST resource for each outgoing message. init must run first: it reads the message's
 * connectivity settings into the shared props field and applies form encoding, absolute-URI
 * enforcement and control-character skipping to the resource. handle then picks a Jersey 2 or a
 * plain delegate, built fresh for each call. Each delegate may move query parameters into the
 * form, may add an empty JSON body, and then builds the final resource.
 */
package oracle.cloud.connector.rest;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.MediaType;

import oracle.cloud.adapter.common.api.util.CommonUtils;
import oracle.cloud.connector.api.CloudMessage;
import oracle.cloud.connector.api.MessageHeader;
import oracle.cloud.connector.impl.AbstractEndpointPropertiesHandler;
import oracle.cloud.connector.impl.RESTCloudConnectivityProperties;
import oracle.cloud.connector.impl.RESTCloudMessage;
import oracle.cloud.connector.impl.rest.RESTConstants;
import oracle.cloud.connector.impl.rest.RESTResource;
import oracle.cloud.connector.impl.rest.RESTResourceBuilder;
import oracle.cloud.connector.impl.rest.RESTResourceBuilderJersey2;
import oracle.cloud.connector.impl.rest.RESTResourceJersey2;
import oracle.cloud.connector.impl.rest.RESTUtil;
import oracle.tip.tools.ide.adapters.rest.plugin.RestAdapterConnectivityProperties;

public class RestAdapterEndpointPropertiesHandler extends
		AbstractEndpointPropertiesHandler<RESTResource> {

	private static Logger logger = Logger.getLogger("oracle.soa.adapter.cloud");

	/**
	 * Assigned by init and read by both delegates. While it is null, the delegates skip the
	 * query-string and empty-JSON steps.
	 */
	private RestAdapterConnectivityProperties props;
	/**
	 * {@inheritDoc}
	 */
	@Override
	public RESTResource handle(RESTResource resource,
			CloudMessage message) throws Exception {
		// The cast to RESTResourceJersey2 happens only after isJersey2 has confirmed it, because
		// that path needs the Jersey 2 builder type.
		if (resource.isJersey2())
			return new DelegateJersey2((RESTResourceJersey2) resource, getRestCloudMessage(message))
			.process();
		return new Delegate(resource, getRestCloudMessage(message))
				.process();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init(RESTResource resource,
			CloudMessage message) throws Exception {
		RESTCloudMessage restMessage = getRestCloudMessage(message);
		// Casting through Object makes the compiler accept the conversion whatever the declared
		// return type is. If the runtime object is some other type, init ends with a
		// ClassCastException.
		this.props = new RestAdapterConnectivityProperties(
				(RESTCloudConnectivityProperties) (Object) restMessage
						.getConnectivityProperties());
		// This call has to come after props is assigned, because newFormEncoding falls back to
		// props when the header is absent.
		boolean useFormEncoding = newFormEncoding(restMessage);
		resource.useFormEncoding(useFormEncoding);
		resource.enforceAbsoulteEndpointURI(this.props
				.isEnforceAbsoluteEndpoinitURI());
		resource.setSkipControllChars(this.props
				.isSkipControllCharacters());
	}

	private boolean newFormEncoding(RESTCloudMessage message) {
		MessageHeader formUrlEncodedHeader = RESTUtil.getMessageHeader(
				message, RESTConstants.IcsHeader.x_ics_use_x_www_form_urlencoded.toString());
		if (formUrlEncodedHeader == null)
			return this.props.isUseFormURLEncoding(); // fall back to the configured setting
		// A header that is present overrides the configured value. parseBoolean gives true only
		// for "true", in any letter case, so a header value of "yes" or "1" turns form encoding
		// off.
		return Boolean.parseBoolean(formUrlEncodedHeader.getValue().toString());
	}

	/**
	 * Handles the resource for the plain, non-Jersey-2 path. Its builder is created for one
	 * message only.
	 */
	private class Delegate {

		private final MediaType contentType;

		private RESTResourceBuilder builder;
		private RESTCloudMessage message;

		public Delegate(RESTResource resource, RESTCloudMessage message) {
			this.message = message;
			this.builder = new RESTResourceBuilder(resource);
			this.contentType = newContentType();

		}

		public RESTResource process() throws Exception {

			// When postQueryString is set, the query parameters are added to the form and the URL
			// query is cleared, so the parameters go in the form instead of the URL.
			if (props != null && props.isPostQueryString()) {
				builder.addQueryParamsInForm(message
						.getQueryParameters());
				builder.query(null);
			}

			// Acts only when there is no payload. The header name is matched exactly, so a header
			// named "content-type" is ignored. "application/json; charset=UTF-8" has subtype json
			// and gets "{}", while "application/vnd.api+json" has a different subtype and is
			// skipped.
			if (props != null
					&& props.isEnforceEmptyJSONObjectPayload()
					&& message.getMessagePayload() == null) {
				try {
					List<MessageHeader> headers = message.getHeaders();
					for (MessageHeader header : headers) {
						if (!header.getHeaderName().equals("Content-Type"))
							continue;
						Object value = header.getValue();
						if (value != null) {
							MediaType origContentType = MediaType
									.valueOf(value.toString());
							if (origContentType.getSubtype().equals("json")) {
								builder.addContent("{}");
								break;
							}
						}
					}
				} catch (Exception ex) {
					logger.log(Level.WARNING,
							"Failed enforcing empty JSON payload", ex);
				}
			}
			return builder.build();
		}

		/**
		 * Reads Content-Type from the mapper-supplied headers. It returns the parsed media type,
		 * or null when the header is missing or CommonUtils.isNull treats its value as empty.
		 */
		private MediaType newContentType() {

			MessageHeader contentType = RESTUtil.getMessageHeader(message.getHeadersfromMapper(),
					RESTConstants.Headers.CONTENT_TYPE.getName());
			if(contentType !=null && !CommonUtils.isNull((String)contentType.getValue())){
					
				logger.fine("Content type Override: [new]"
								+ MediaType.valueOf(contentType.getValue()
										.toString()));
				return MediaType.valueOf(contentType.getValue().toString());
				
			}

			return null;
		}

	}

	// Delegate for Jersey 2 resources
	private class DelegateJersey2 {

		private final MediaType contentType;

		private RESTResourceBuilderJersey2 builder;
		private RESTCloudMessage message;

		/**
		 * Follows Delegate step for step but uses the Jersey 2 builder, so keep the two process
		 * methods in step when changing either one.
		 */
		public DelegateJersey2(RESTResourceJersey2 resource, RESTCloudMessage message) {
			this.message = message;
			this.builder = new RESTResourceBuilderJersey2(resource);
			this.contentType =  newContentType();

		}

		public RESTResource process() throws Exception {

			if (props != null && props.isPostQueryString()) {
				builder.addQueryParamsInForm(message
						.getQueryParameters());
				builder.query(null);
			}

			// Uses the same exact-name Content-Type check and json-subtype rule as the plain
			// delegate.
			if (props != null
					&& props.isEnforceEmptyJSONObjectPayload()
					&& message.getMessagePayload() == null) {
				try {
					List<MessageHeader> headers = message.getHeaders();
					for (MessageHeader header : headers) {
						if (!header.getHeaderName().equals("Content-Type"))
							continue;
						Object value = header.getValue();
						if (value != null) {
							MediaType origContentType = MediaType
									.valueOf(value.toString());
							if (origContentType.getSubtype().equals("json")) {
								builder.addContent("{}");
								break;
							}
						}
					}
				} catch (Exception ex) {
					logger.log(Level.WARNING,
							"Failed enforcing empty JSON payload", ex);
				}
			}
			return builder.build();
		}

		private MediaType newContentType() {

			// Same lookup as in Delegate: it returns null when the Content-Type header is missing
			// or empty.
			MessageHeader contentType = RESTUtil.getMessageHeader(message.getHeadersfromMapper(),
					RESTConstants.Headers.CONTENT_TYPE.getName());
			if(contentType !=null && !CommonUtils.isNull((String)contentType.getValue())){
					
				logger.fine("Content type Override: [new]"
								+ MediaType.valueOf(contentType.getValue()
										.toString()));
				return MediaType.valueOf(contentType.getValue().toString());
				
			}

			return null;
		}

	}

}
