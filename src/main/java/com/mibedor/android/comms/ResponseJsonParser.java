/*
 * Turns a JSON response body into an Envelope whose data is a map, a list or a single object of
 * caller-given classes. The three public methods only build a Jackson JavaType and hand it to
 * deserializeEnvelope, which wraps it as Envelope of that type and parses with one shared mapper.
 */
package com.mibedor.android.comms;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;
import org.codehaus.jackson.type.JavaType;

/**
 * Reads a response body into an Envelope whose data is of the given type. Each method returns null
 * when the body does not parse.
 */
public class ResponseJsonParser {

	private static final ObjectMapper mapper = new ObjectMapper();

	public static Envelope DeserializeMapResponse(String response, Class<?> keyClass, Class<?> valueClass) {
		return deserializeEnvelope(response, TypeFactory.defaultInstance().constructMapType(Map.class, keyClass, valueClass));
	}

	public static Envelope DeserializeListResponse(String response, Class<?> entityClass) {
		return deserializeEnvelope(response, TypeFactory.defaultInstance().constructCollectionType(List.class, entityClass));
	}

	public static Envelope DeserializeObjectResponse(String response, Class<?> entityClass) {
		return deserializeEnvelope(response, TypeFactory.defaultInstance().constructType(entityClass));
	}

	private static Envelope deserializeEnvelope(String response, JavaType dataType) {
		try {
			// Parameterising Envelope with dataType lets Jackson build typed objects for the data
			// field, which type erasure would otherwise leave as plain maps and lists.
			return mapper.readValue(response, TypeFactory.defaultInstance().constructParametricType(Envelope.class, dataType));
		} catch (Exception e) {
			return null;
		}
	}
}
