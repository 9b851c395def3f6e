/*
 * Receives an inbound REST request, turns its payload into XML, raises it as an event on a cloud
 * endpoint, and converts the endpoint's reply back into a REST response. Faults are routed to a
 * fault handler. The constructor takes the endpoint and the invocation context from the factory.
 * The blocking onMessage and the Reactor-based onMessageAsync run the same steps in the same
 * order: translateRequestMessage, handleMessage, wrapping, raising the event,
 * getRestResponseMessage, and then either fault handling or translateResponseMessage. Once
 * release() sets the shared flag, later calls do no work.
 */
package oracle.cloud.connector.rest;

import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.wsdl.Definition;
import javax.xml.namespace.QName;

import oracle.cloud.adapter.common.api.util.CommonUtils;
import oracle.cloud.connector.api.CloudAdapterLoggingService;
import oracle.cloud.connector.api.CloudApplicationConnectionFactory;
import oracle.cloud.connector.api.CloudConnectorException;
import oracle.cloud.connector.api.CloudEndpoint;
import oracle.cloud.connector.api.CloudEndpointFactory;
import oracle.cloud.connector.api.CloudInvocationContext;
import oracle.cloud.connector.api.CloudInvocationException;
import oracle.cloud.connector.api.CloudMessage;
import oracle.cloud.connector.api.CloudMessageFactory;
import oracle.cloud.connector.api.MessageType;
import oracle.cloud.connector.impl.CloudAdapterUtil;
import oracle.cloud.connector.impl.CloudEndpointImpl;
import oracle.cloud.connector.impl.RESTCloudMessage;
import oracle.cloud.connector.impl.rest.BaseRESTMessageReceiver;
import oracle.cloud.connector.impl.rest.IntegrationMessageConductor;
import oracle.cloud.connector.impl.rest.RESTUtil;
import oracle.cloud.connector.impl.rest.mvrp.MultiResourceCloudInvocationContextFacade;
import oracle.cloud.connector.impl.rest.mvrp.MultiResourceUtil;
import oracle.cloud.connector.impl.rest.translator.RESTTranslationException;
import oracle.cloud.reactor.schedulers.AdapterSchedulers;
import oracle.tip.adapter.api.exception.SystemQuiescedException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import reactor.core.Exceptions;
import reactor.core.publisher.Mono;

public class RestAdapterMessageReceiver extends BaseRESTMessageReceiver {

	private static final Logger logger = LoggerFactory.getLogger(RestAdapterMessageReceiver.class);
	/**
	 * HTTP status given to the empty response that is built when the endpoint returns no message.
	 */
	private static final int SC_ACCEPTED = 202;
	/**
	 * Once set by release(), onMessage returns null and onMessageAsync emits an
	 * IllegalStateException, in both cases before the message is touched.
	 */
	private boolean m_isReleased = false;
	/**
	 * Shared by every translation and fault call. It supplies the logging service, the default
	 * operation properties and the integration WSDL.
	 */
	private CloudInvocationContext m_context;
	private CloudEndpointFactory m_cloudEndpointFactory;
	/**
	 * Created once in the constructor and reused for every request raised by either onMessage
	 * variant.
	 */
	private CloudEndpoint m_cloudEndpoint;

	public RestAdapterMessageReceiver(
			CloudApplicationConnectionFactory connectionFactory,
			CloudEndpointFactory cloudEndpointFactory) throws CloudConnectorException, CloudInvocationException {
		// The logger is set from the context so that getLogger() in handleMessage works. The
		// integration WSDL becomes the external WSDL that the base-class translations work
		// against.
		m_cloudEndpoint = cloudEndpointFactory.createEndpoint();
		m_cloudEndpointFactory = cloudEndpointFactory;
		m_context = cloudEndpointFactory.getCloudInvocationContext();
		this.setLogger(m_context.getLoggingService());
		Definition intgWsdlDef = cloudEndpointFactory.getCloudInvocationContext().getIntegrationWSDL();
		this.setExternalWSDL(intgWsdlDef);
	}

	public void activation() throws Exception {
	}

	/**
	 * Casts to RESTCloudMessage, so callers pass a REST message or null. A null message, or one
	 * whose requested operation CommonUtils.isNull rejects, falls back to the context's default
	 * properties. Otherwise the named operation's properties are read through a multi-resource
	 * facade over the same context.
	 */
	private Map getCloudOperationProperties(CloudMessage message)
	{
		RESTCloudMessage restCloudMessage = (RESTCloudMessage)message;
		String opName = null;
		if(restCloudMessage != null)
		{
			opName = restCloudMessage.getRequestedOperation();
		}
		if(CommonUtils.isNull(opName))
		{
			return m_context.getCloudOperationProperties();
		}
		MultiResourceCloudInvocationContextFacade cloudInvocationContextFacade = new MultiResourceCloudInvocationContextFacade(m_context);
		return cloudInvocationContextFacade.getRESTOperationProperties(opName);
	}	
	
	/**
	 * Picks the media type used to convert the request payload to XML, from the operation's
	 * RequestMediaType and multipartRequestPayloadType. Example: RequestMediaType
	 * "multipart/mixed" with payload type "json" gives application/json. A null RequestMediaType
	 * skips translation entirely.
	 */
	private boolean translateRequestMessage(CloudMessage message)
			throws CloudInvocationException {


		Map cloudOperationProperties = getCloudOperationProperties(message);

		String requestMediaType = (String) cloudOperationProperties
				.get("RequestMediaType");
		String multipartRequestPayloadType = (String) cloudOperationProperties
				.get("multipartRequestPayloadType");
		MediaType mediaType = null;
		
		if (m_context.getLoggingService().isLevel(CloudAdapterLoggingService.Level.DEBUG)) {
			m_context.getLoggingService().logDebug("[RestAdapterMessageReceiver] translateRequestMessage called with media type [" + requestMediaType + "]");
		}
		
		if (requestMediaType != null) {
			// Case-sensitive prefix test. For multipart, "json" is tested before "xml", so a
			// payload type containing both maps to JSON. A payload type matching neither test
			// leaves mediaType null.
			if (requestMediaType.startsWith("multipart")) {
				// for multipart media type, use the multipartPayloadType which
				// can be json, xml or form-data
				if (multipartRequestPayloadType != null) {
					if (multipartRequestPayloadType.indexOf("json") != -1) {
						mediaType = MediaType.valueOf("application/json");
					} else if (multipartRequestPayloadType
							.indexOf("xml") != -1) {
						mediaType = MediaType.valueOf("application/xml");
					} else if (multipartRequestPayloadType
							.endsWith("form-data")) {
						mediaType = MediaType.valueOf("multipart/form-data");
					}
				}
			} else {
				// Binary requests are translated as application/xml instead of their declared
				// media type.
				if (RESTUtil.isRequestBinary(cloudOperationProperties)) {
					mediaType = MediaType.valueOf("application/xml");
				} else {
					mediaType = MediaType.valueOf(requestMediaType);
				}
			}
			
			if (m_context.getLoggingService().isLevel(CloudAdapterLoggingService.Level.DEBUG)) {
				m_context.getLoggingService().logDebug("[RestAdapterMessageReceiver] translateRequestMessage calling translateMessageToXML for [" + mediaType + "]");
			}
			
			// Also reached with a null mediaType when a multipart payload type matched none of the
			// three tests.
			translateMessageToXML(m_context, message, mediaType);
		} else {
			if (m_context.getLoggingService().isLevel(CloudAdapterLoggingService.Level.DEBUG)) {
				m_context.getLoggingService().logDebug("[RestAdapterMessageReceiver] translateRequestMessage did not invoke translateMessageToXML as requestMediaType was null");
			}
		}
		// Always true. Neither caller reads the result.
		return true;
	}

	/**
	 * Blocking path. It returns null after release. Otherwise it returns a response message or a
	 * fault response built by the handler. Only SystemQuiescedException escapes to the caller.
	 */
	public CloudMessage onMessage(CloudMessage requestCloudMessage)
			throws Exception {
		
		RESTCloudMessage restResponseMessage = null;
		if(m_isReleased)
		{
			return restResponseMessage;
		}
		
		RestAdapterMessageHandler messageHandler = new RestAdapterMessageHandler();

		// Payload dumping runs only at DEBUG level, so the DOM is serialised only when it will be
		// logged.
		if (m_context.getLoggingService().isLevel(CloudAdapterLoggingService.Level.DEBUG)) {
			m_context.getLoggingService().logDebug(
					"[RestAdapterMessageReceiver] onMessage() invoked");
			
			Object payload = null;
			Object messagePayloadType = null;
			if(requestCloudMessage != null) {
				payload = requestCloudMessage.getMessagePayload();
				messagePayloadType = requestCloudMessage.getPayloadMessageType();
			}
			m_context
			.getLoggingService()
			.logDebug(
					"[RestAdapterMessageReceiver] onMessage request message payload type = ["
							+ messagePayloadType + "], payload  = ["
							+ payload + "]");
			if(payload != null) {
				if(payload instanceof byte[]) {
					m_context.getLoggingService().logDebug("[RestAdapterMessageReceiver] request json payload start *****");
					// Decodes the bytes with the platform default charset.
					m_context.getLoggingService().logDebug(new String((byte[])payload));
					m_context.getLoggingService().logDebug("[RestAdapterMessageReceiver] request json payload end *****");
				} else if(payload instanceof Map) {
					m_context.getLoggingService().logDebug("[RestAdapterMessageReceiver] request map payload start *****");
					m_context.getLoggingService().logDebug(""+payload);
					m_context.getLoggingService().logDebug("[RestAdapterMessageReceiver] request map payload end *****");
				} else if(payload instanceof Node) {
					m_context.getLoggingService().logDebug("[RestAdapterMessageReceiver] request xml message payload start *****");
					m_context.getLoggingService().logDebug(CloudAdapterUtil.getDomAsString((Node)payload, "UTF-8", true));
					m_context.getLoggingService().logDebug("[RestAdapterMessageReceiver] request xml response payload end *****");
				}
			}
		}

		try {
			// Translation must come first. handleMessage acts only on XML payloads, and replaces
			// the translated document with its root element before wrapping.
			translateRequestMessage(requestCloudMessage);
			handleMessage(requestCloudMessage);

			CloudMessage cloudMessage = null;
			// Multi-resource requests are converted by IntegrationMessageConductor. All others are
			// wrapped in an operation node built from the context.
			if (MultiResourceUtil.isMultiResourceMessage(requestCloudMessage)) {
				IntegrationMessageConductor integrationMessageConductor = new IntegrationMessageConductor(
						m_context);
				cloudMessage = integrationMessageConductor
						.toIntegrationCloudMessage((RESTCloudMessage) requestCloudMessage);
			} else {
				cloudMessage = RESTUtil.wrapRestRequestWithinOperationNode(
						(RESTCloudMessage) requestCloudMessage, m_context);
			}
			
			// The claim-check flag is refreshed from the context on every call, and only when the
			// endpoint is the CloudEndpointImpl class.
			if(m_cloudEndpoint instanceof CloudEndpointImpl) {
				((CloudEndpointImpl)m_cloudEndpoint).setClaimCheckEnabled(CloudAdapterUtil.isClaimCheckFeatureEnabled(m_context));
			}
			
			CloudMessage cloudResponseMessage = m_cloudEndpoint
					.raiseEvent(cloudMessage);
			
			// A null reply becomes an empty message with status 202. For multi-resource requests,
			// the requested operation is copied onto the response so translateResponseMessage
			// finds that operation's properties.
			restResponseMessage = getRestResponseMessage((RESTCloudMessage) requestCloudMessage, cloudResponseMessage);

			// A SOAP 1.1 Fault reply goes to the fault handler and skips response translation.
			if (isFaultResponseMessage(restResponseMessage)) {
				messageHandler.getFaultHandler().handleFaultMessage(m_context,
						restResponseMessage);
			} else {
				translateResponseMessage(restResponseMessage);
			}
		} catch (CloudInvocationException cie) {
			// restResponseMessage is still null if the failure happened before the reply arrived.
			// getRestResponseMessage(null) then yields the empty 202 message, which is copied into
			// a new RESTCloudMessage. The requested operation is copied so the handler can resolve
			// the operation.
			try {
				if (cie instanceof RESTTranslationException) {
					restResponseMessage = new RESTCloudMessage(
							getRestResponseMessage(restResponseMessage));
					restResponseMessage
							.setRequestedOperation(((RESTCloudMessage) requestCloudMessage)
									.getRequestedOperation());
					messageHandler.getFaultHandler().handleTranslationException(
							m_context, restResponseMessage,
							(RESTTranslationException) cie);
				} else {
					// Other CloudInvocationExceptions, and any failure inside
					// handleTranslationException, land in the inner catch and are reported as
					// unknown errors.
					throw cie;
				}
			} catch (Exception e) {
				restResponseMessage = new RESTCloudMessage(
						getRestResponseMessage(restResponseMessage));
				messageHandler.getFaultHandler().handleUnknownError(m_context,
						restResponseMessage, e);
			}
		} catch (Exception e) {
			// A quiesce, whether thrown directly or as the direct cause, is rethrown so it reaches
			// the caller instead of becoming a fault response.
			if (e instanceof SystemQuiescedException) {
				throw e;
			} else if (e.getCause() instanceof SystemQuiescedException) {
				throw (SystemQuiescedException) e.getCause();
			} else {
				// The unknown-error handler is always given a non-null message, with status 202
				// when there was no reply.
				if (restResponseMessage == null) {
					m_context
							.getLoggingService()
							.logDebug(
									"[RestAdapterMessageReceiver] Creating empty cloud message since a null response message was received");
					restResponseMessage = emptyRESTCloudMessage();
				}
				restResponseMessage = new RESTCloudMessage(
						restResponseMessage);
				messageHandler.getFaultHandler().handleUnknownError(m_context,
						restResponseMessage, e);
			}
		}
		return restResponseMessage;
	}
	
	/**
	 * Reactor form of onMessage. The released check and the DEBUG payload logging run at call
	 * time. The request build, the event and the response handling run only when the returned Mono
	 * is subscribed. Errors are converted into fault responses, and only a quiesce propagates as
	 * an error.
	 */
	public Mono<CloudMessage> onMessageAsync(CloudMessage requestCloudMessage) {
		
		if(m_isReleased)
		{
			return Mono.error(new IllegalStateException("Cannot process the request cloud message. The receiver has been released."));
		}
		
		RestAdapterMessageHandler messageHandler = new RestAdapterMessageHandler();

		if (m_context.getLoggingService().isLevel(CloudAdapterLoggingService.Level.DEBUG)) {
			m_context.getLoggingService().logDebug(
					"[RestAdapterMessageReceiver] onMessage() invoked");
			
			Object payload = null;
			Object messagePayloadType = null;
			if(requestCloudMessage != null) {
				payload = requestCloudMessage.getMessagePayload();
				messagePayloadType = requestCloudMessage.getPayloadMessageType();
			}
			m_context
			.getLoggingService()
			.logDebug(
					"[RestAdapterMessageReceiver] onMessage request message payload type = ["
							+ messagePayloadType + "], payload  = ["
							+ payload + "]");
			if(payload != null) {
				if(payload instanceof byte[]) {
					m_context.getLoggingService().logDebug("[RestAdapterMessageReceiver] request json payload start *****");
					m_context.getLoggingService().logDebug(new String((byte[])payload));
					m_context.getLoggingService().logDebug("[RestAdapterMessageReceiver] request json payload end *****");
				} else if(payload instanceof Map) {
					m_context.getLoggingService().logDebug("[RestAdapterMessageReceiver] request map payload start *****");
					m_context.getLoggingService().logDebug(""+payload);
					m_context.getLoggingService().logDebug("[RestAdapterMessageReceiver] request map payload end *****");
				} else if(payload instanceof Node) {
					m_context.getLoggingService().logDebug("[RestAdapterMessageReceiver] request xml message payload start *****");
					m_context.getLoggingService().logDebug(CloudAdapterUtil.getDomAsString((Node)payload, "UTF-8", true));
					m_context.getLoggingService().logDebug("[RestAdapterMessageReceiver] request xml response payload end *****");
				}
			}
		}
		
		// Any failure while building the request is wrapped in OnMessageAsyncException with no
		// response, so the final onErrorResume can unwrap it.
		return Mono.fromCallable(() -> {
			try {
				translateRequestMessage(requestCloudMessage);
				handleMessage(requestCloudMessage);

				CloudMessage cloudMessage = null;
				if (MultiResourceUtil.isMultiResourceMessage(requestCloudMessage)) {
					IntegrationMessageConductor integrationMessageConductor = new IntegrationMessageConductor(
							m_context);
					cloudMessage = integrationMessageConductor
							.toIntegrationCloudMessage((RESTCloudMessage) requestCloudMessage);
				} else {
					cloudMessage = RESTUtil.wrapRestRequestWithinOperationNode(
							(RESTCloudMessage) requestCloudMessage, m_context);
				}
				
				if(m_cloudEndpoint instanceof CloudEndpointImpl) {
					((CloudEndpointImpl)m_cloudEndpoint).setClaimCheckEnabled(CloudAdapterUtil.isClaimCheckFeatureEnabled(m_context));
				}
				return cloudMessage;
			} catch(Exception err) {
				logger.error("Could not create request CloudMessage");
				throw new OnMessageAsyncException(err, null);
			}
		})
		.subscribeOn(AdapterSchedulers.inbound()) // build the request on the inbound scheduler
		.flatMap(cloudMessage ->
			m_cloudEndpoint.raiseEventAsync(cloudMessage)
				.onErrorResume(err -> {
				// An asynchronous endpoint failure is wrapped the same way, again with no response
				// message.
				logger.error("raiseEventAsync() failed, cause: " + err.getMessage());
				return Mono.error(new OnMessageAsyncException(err, null));
			  })
		)
		.publishOn(AdapterSchedulers.inbound()) // switch to this thread pool post async execution
		.materialize() // turn value, error and completion into Signal values
		.flatMap(cloudMessageSignal -> {
			// materialize on a Mono yields exactly one signal. A value becomes the REST response.
			// An empty completion becomes the 202 empty response via getRestResponseMessage(...,
			// null).
			if(cloudMessageSignal.isOnNext()) {
				logger.info("Received response CloudMessage from raiseEventAsync()");
				try {
					return Mono.just(getRestResponseMessage((RESTCloudMessage) requestCloudMessage, cloudMessageSignal.get()));
				} catch(Exception err) {
					return Mono.error(new OnMessageAsyncException(err, null));
				}
			} else if(cloudMessageSignal.hasError()) {
				// Re-emitting the error skips the map step and goes straight to onErrorResume.
				return Mono.error(cloudMessageSignal.getThrowable());
			} else if(cloudMessageSignal.isOnComplete()) {
				try {
					logger.info("Received null from raiseEventAsync()");
					return Mono.just(getRestResponseMessage((RESTCloudMessage) requestCloudMessage, null));
				} catch(Exception err) {
					return Mono.error(new OnMessageAsyncException(err, null));
				}
			} else {
				// Any other signal kind produces no value.
				return Mono.empty();
			}
		})
		.map(restResponseMessage -> {
			// Same fault-or-translate step as onMessage. A failure carries the response message
			// along, so the error path reports the fault on that message.
			try {
				logger.info("BEGIN processing response RESTCloudMessage");
				long start = System.currentTimeMillis();
				if (isFaultResponseMessage(restResponseMessage)) {
					messageHandler.getFaultHandler().handleFaultMessage(m_context,
							restResponseMessage);
				} else {
					translateResponseMessage(restResponseMessage);
				}
				logger.info("END processing response RESTCloudMessage. ({}ms)", (System.currentTimeMillis() - start));
				return restResponseMessage;
			} catch(Exception err) {
				logger.error("Could not process response RESTCloudMessage");
				throw new OnMessageAsyncException(err, restResponseMessage);
			}
		})
		.onErrorResume(err ->
			  Mono.<RESTCloudMessage>fromCallable(() -> {
			    // Resumes every error as a response. OnMessageAsyncException is unwrapped to its
			    // cause and any response message it carries. Anything else is reported against a
			    // new RESTCloudMessage(null).
			    RESTCloudMessage restResponseMessage = null;
			  if (err instanceof OnMessageAsyncException) {
			    Throwable actualError = err.getCause();
			    restResponseMessage = ((OnMessageAsyncException)err).getRestResponseMessage();
			    // For a Reactor composite of several errors, each one is logged and only the last
			    // is surfaced. Example: three inner errors means the one at index 2 is handled.
			    if (Exceptions.isMultiple(actualError)) {
			      List<Throwable> list = Exceptions.unwrapMultiple(actualError);
			      if (!list.isEmpty()) {
			        logger.info("Found CompositeException with {} exceptions, only the last one will be surfaced.", list.size());
			        for (int i = 0; i < list.size(); i++) {
			          // SLF4J treats the trailing Throwable argument as the exception to print, so
			          // each inner error is logged with its stack trace.
			          logger.info("Inner exception #{} -> ", i, list.get(i));
			        }
			        // surface only the last exception
			        actualError = list.get(list.size() - 1);
			      }
			    }
			    if (actualError instanceof CloudInvocationException) {
			      try {
			        if (actualError instanceof RESTTranslationException) {
			          // The same branch as onMessage. The response message may already exist here
			          // when the map step failed. A null one becomes the empty 202 message.
			          restResponseMessage = new RESTCloudMessage(getRestResponseMessage(restResponseMessage));
			          restResponseMessage.setRequestedOperation(((RESTCloudMessage)requestCloudMessage).getRequestedOperation());
			          messageHandler.getFaultHandler().handleTranslationException(m_context, restResponseMessage, (RESTTranslationException)actualError);
			        } else {
			          throw (Exception)actualError;
			        }
			      } catch(Exception e) {
			        restResponseMessage = new RESTCloudMessage(getRestResponseMessage(restResponseMessage));
			        messageHandler.getFaultHandler().handleUnknownError(m_context, restResponseMessage, e);
			      }
			    } else if (actualError instanceof SystemQuiescedException) {
			      // Quiesce must reach the caller, as in onMessage.
			      throw (SystemQuiescedException)actualError;
			    } else if (actualError.getCause() instanceof SystemQuiescedException) {
			      // A quiesce found as the direct cause is rethrown, as in onMessage. Throwing
			      // inside fromCallable makes the returned Mono error.
			      throw (SystemQuiescedException)actualError.getCause();
			    } else if (actualError instanceof Exception) {
			      // Mirrors onMessage: the unknown-error handler never receives a null message.
			      if (restResponseMessage == null) {
			        logger.info("Creating empty cloud message since a null response message was received");
			        restResponseMessage = emptyRESTCloudMessage();
			      }
			      restResponseMessage = new RESTCloudMessage(restResponseMessage);
			      messageHandler.getFaultHandler().handleUnknownError(m_context, restResponseMessage, (Exception)actualError);
			    } else {
			      // A Throwable that is not an Exception reaches no handler. restResponseMessage
			      // stays null, and fromCallable then completes the Mono empty.
			      logger.warn("'Error' instance is not handled by FaultHandler");
			    }
			  } else {
			    // Used for errors that did not pass through OnMessageAsyncException.
			    restResponseMessage = new RESTCloudMessage(null);
			    messageHandler.getFaultHandler().handleUnknownError(m_context, restResponseMessage, (Exception) err);
			  }
			  // A null value here makes fromCallable complete empty instead of emitting.
			  return restResponseMessage;
			})
		)
		.cast(CloudMessage.class);
		
	}
	
	/**
	 * Translate the cloud response message to an REST endpoint response message. 
	 */
	private RESTCloudMessage getRestResponseMessage(RESTCloudMessage cloudRequestMessage, CloudMessage cloudResponseMessage)
			throws Exception {
		
		// Multi-resource replies are unpacked by MultiResourceUtil and tagged with the request's
		// operation. Every other reply goes through the single-argument overload.
		if(MultiResourceUtil.isMultiResourceMessage(cloudRequestMessage))
		{
			RESTCloudMessage restResponseMessage = MultiResourceUtil.getRestResponseMessage(cloudResponseMessage);
			restResponseMessage.setRequestedOperation(cloudRequestMessage.getRequestedOperation());
			return restResponseMessage;
		}
		else
		{
			return getRestResponseMessage(cloudResponseMessage);
		}
	}

	/**
	 * Only a null reply is treated as empty and mapped to the 202 message. Any other reply is
	 * wrapped in a new RESTCloudMessage.
	 */
	private RESTCloudMessage getRestResponseMessage(CloudMessage cloudResponseMessage) throws Exception {
		RESTCloudMessage restResponseMessage = null;
		if(isSendEmptyResponse(cloudResponseMessage)) {
			restResponseMessage =  emptyRESTCloudMessage();
		} else {
			restResponseMessage = new RESTCloudMessage(cloudResponseMessage);
		}
		return restResponseMessage;
	}
	
	
	/**
	 * An empty XML message from the factory, marked 202 Accepted. Used for null replies and as the
	 * base of fault responses when nothing else exists.
	 */
	private RESTCloudMessage emptyRESTCloudMessage() throws CloudInvocationException {
		CloudMessage cloudMessage = CloudMessageFactory.newInstance().createCloudMessage(MessageType.XML);	
		RESTCloudMessage emptyRESTCloudMessage = new RESTCloudMessage(cloudMessage);
		emptyRESTCloudMessage.setStatus(SC_ACCEPTED);
		return emptyRESTCloudMessage;
	}
	
	/**
	 * Only a null reply counts as empty. A reply with an empty payload is still wrapped as-is.
	 */
	private boolean isSendEmptyResponse(CloudMessage cloudResponseMessage) {
		if (cloudResponseMessage == null) {
			return true;
		}
		return false;
	}

	/**
	 * A reply is a fault when its root element is named Fault in the SOAP 1.1 envelope namespace.
	 * Any exception while reading the document, such as a non-XML payload or a missing document,
	 * counts as not a fault.
	 */
	private boolean isFaultResponseMessage(RESTCloudMessage cloudResponseMessage) {
		try {
			return "Fault".equals(cloudResponseMessage.getMessagePayloadAsDocument().getDocumentElement().getLocalName()) &&
				"http://schemas.xmlsoap.org/soap/envelope/".equals(cloudResponseMessage.getMessagePayloadAsDocument().getDocumentElement().getNamespaceURI());
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * Mirrors translateRequestMessage for the response, using ResponseMediaType and
	 * multipartResponsePayloadType. It has no binary branch. A null ResponseMediaType leaves the
	 * message untranslated. The properties come from the message's requested operation, which
	 * getRestResponseMessage sets for multi-resource replies.
	 */
	private void translateResponseMessage(CloudMessage cloudResponseMessage)
			throws CloudInvocationException {

		Map cloudOperationProperties = getCloudOperationProperties(cloudResponseMessage);

		String responseMediaType = (String) cloudOperationProperties
				.get("ResponseMediaType");
		String multipartResponsePayloadType = (String) cloudOperationProperties
				.get("multipartResponsePayloadType");
		MediaType mediaType = null;

		if (m_context.getLoggingService().isLevel(CloudAdapterLoggingService.Level.DEBUG)) {
			m_context.getLoggingService().logDebug("[RestAdapterMessageReceiver] translateResponseMessage called with media type [" + responseMediaType + "]");
		}
		
		if (responseMediaType != null) {
			if (responseMediaType.startsWith("multipart")) {
				// for multipart media type, use the multipartPayloadType which
				// can be json, xml or form-data
				if (multipartResponsePayloadType != null) {
					if (multipartResponsePayloadType.indexOf("json") != -1) {
						mediaType = MediaType.valueOf("application/json");
					} else if (multipartResponsePayloadType
							.indexOf("xml") != -1) {
						mediaType = MediaType.valueOf("application/xml");
					} else if (multipartResponsePayloadType
							.endsWith("form-data")) {
						mediaType = MediaType.valueOf("multipart/form-data");
					}
				}
			} else {
				mediaType = MediaType.valueOf(responseMediaType);
			}

			if (m_context.getLoggingService().isLevel(CloudAdapterLoggingService.Level.DEBUG)) {
				m_context.getLoggingService().logDebug("[RestAdapterMessageReceiver] translateResponseMessage calling translateMessageFromXML for [" + mediaType + "]");
			}
			
			translateMessageFromXML(m_context, cloudResponseMessage,
					mediaType);
		}
	}

	@Override
	public void release() {
		// Only sets the flag. Calls already under way, and Monos already built, still complete.
		m_isReleased = true;
	}

	/**
	 * Leaves non-XML messages untouched. For XML, the payload is replaced by the document's root
	 * element, or by null when there is no document.
	 */
	private void handleMessage(CloudMessage cloudRequestMessage)
			throws CloudInvocationException {
		if (cloudRequestMessage.getPayloadMessageType() != MessageType.XML) {
			return;
		}

		Document messagePayloadAsDocument = cloudRequestMessage.getMessagePayloadAsDocument();

		if (getLogger().isLevel(CloudAdapterLoggingService.Level.DEBUG)) {
			getLogger().logDebug("RestAdapterMessageReceiver endpoint rest request document ====>");
			getLogger().logDebug(CloudAdapterUtil.getDomAsString(messagePayloadAsDocument, "UTF-8", true));
			getLogger().logDebug("<=====");
		}
		
		Element adapterPayload = null;
		if (messagePayloadAsDocument != null) {
			adapterPayload = messagePayloadAsDocument.getDocumentElement();
		}
		
		cloudRequestMessage.setMessagePayload(adapterPayload);
	}

	public void run() {

	}

	/**
	 * Reads the context's default operation properties, not per-operation ones. Under
	 * javax.xml.namespace.QName, a null namespace becomes the empty namespace and a null local
	 * name throws IllegalArgumentException.
	 */
	protected QName getRequestElementQName() {
		String localName = (String) m_context.getCloudOperationProperties()
				.get("RequestElementName");
		String nameSpace = (String) m_context.getCloudOperationProperties()
				.get("RequestElementNS");
		return new QName(nameSpace, localName);
	}

	/**
	 * Same rule as getRequestElementQName, using the response element keys.
	 */
	protected QName getResponseElementQName() {
		String localName = (String) m_context.getCloudOperationProperties()
				.get("ResponseElementName");
		String nameSpace = (String) m_context.getCloudOperationProperties()
				.get("ResponseElementNS");
		return new QName(nameSpace, localName);
	}
	
	/**
	 * Unchecked, so the Reactor lambdas can throw it. It carries the real cause plus any response
	 * message built so far, which onErrorResume unpacks to choose the fault handling and the
	 * message to report on.
	 */
	static class OnMessageAsyncException extends RuntimeException {
		
		RESTCloudMessage restResponseMessage;
		
		public OnMessageAsyncException(Throwable cause, RESTCloudMessage restResponseMessage) {
			super(cause);
			this.restResponseMessage = restResponseMessage;
		}
		
		public RESTCloudMessage getRestResponseMessage() {
			return restResponseMessage;
		}
		
	}
}
