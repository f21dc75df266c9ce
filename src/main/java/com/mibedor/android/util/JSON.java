/*
 * Wraps one static Jackson ObjectMapper that serialises objects to strings and parses strings into
 * an object, a typed list or a typed map. The list and map helpers build a JavaType so element and
 * key types survive erasure. Every method passes Jackson's exceptions to the caller instead of
 * catching them.
 */
package com.mibedor.android.util;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;

/**
 * Static helpers over one shared Jackson ObjectMapper with default settings, so an unknown
 * property fails the parse unless the class ignores it.
 */
public class JSON {

	/**
	 * Shared by every call, and protected so subclasses reuse this same instance.
	 */
	protected static final ObjectMapper mapper = new ObjectMapper();

	public static String SerializeAsString(Object object) throws JsonGenerationException, JsonMappingException, IOException {
		return mapper.writeValueAsString(object);
	}

	public static <T> T DeserializeAsObject(String json, Class<T> klass) throws JsonParseException, JsonMappingException, IOException {
		return mapper.readValue(json, klass);
	}

	public static <T> List<T> deserializeAsList(String json, Class<T> klass) throws JsonParseException, JsonMappingException, IOException {
		return mapper.readValue(json, TypeFactory.defaultInstance().constructCollectionType(List.class, klass));
	}

	public static <K, V> Map<K, V> deserialiseAsMap(String json, Class<K> keyClass, Class<V> valueClass) throws JsonParseException, JsonMappingException, IOException {
		return mapper.readValue(json, TypeFactory.defaultInstance().constructMapType(Map.class, keyClass, valueClass));
	}
}
