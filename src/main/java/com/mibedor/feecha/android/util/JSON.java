/*
 * Uses the base class's shared mapper to read raw JSON objects into flat string maps and to read
 * Envelope responses whose data type is built at run time from a class. Both response readers go
 * through deserializeEnvelope, which wraps the data type in Envelope and turns any parse failure
 * into null.
 */
package com.mibedor.feecha.android.util;

import com.mibedor.feecha.android.data.clientserver.Envelope;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.type.JavaType;
import org.codehaus.jackson.map.type.TypeFactory;

/**
 * The library's JSON helpers plus the app's own: server responses come wrapped in an Envelope
 * whose data is read as the given class (or a list of it).
 */
public class JSON extends com.mibedor.android.util.JSON {

	/**
	 * A value that is not text (such as an object a request queue carried along) is kept as its JSON.
	 */
	public static Map<String, String> DeserializeAsMap(String json) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		// Only top-level fields are read: a nested object or array becomes its JSON text, and a
		// number such as 5 becomes "5".
		Iterator<Map.Entry<String, JsonNode>> fields = mapper.readTree(json).getFields();
		while (fields.hasNext()) {
			Map.Entry<String, JsonNode> field = fields.next();
			map.put(field.getKey(), field.getValue().isTextual() ? field.getValue().getTextValue() : field.getValue().toString());
		}
		return map;
	}

	/**
	 * Returns null when the response does not parse.
	 */
	public static <T> Envelope<T> DeserializeObjectResponse(String json, Class<T> klass) {
		return deserializeEnvelope(json, TypeFactory.defaultInstance().constructType(klass));
	}

	/**
	 * The envelope's data is typed as a List of klass, so its elements come back as klass rather
	 * than as maps; the result is null when the response does not parse.
	 */
	public static <T> Envelope<List<T>> DeserializeListResponse(String json, Class<T> klass) {
		return deserializeEnvelope(json, TypeFactory.defaultInstance().constructCollectionType(List.class, klass));
	}

	private static <T> Envelope<T> deserializeEnvelope(String json, JavaType dataType) {
		try {
			// The type is built as Envelope of dataType so that Jackson knows the data type, which
			// erasure hides from a plain Envelope.class.
			return mapper.readValue(json, TypeFactory.defaultInstance().constructParametricType(Envelope.class, dataType));
		}
		catch (Exception e) {
			// Any exception, not only an IOException, is printed and turned into null, so callers
			// must check the result for null.
			e.printStackTrace();
			return null;
		}
	}
}
