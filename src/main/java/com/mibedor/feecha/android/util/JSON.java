package com.mibedor.feecha.android.util;

import com.mibedor.feecha.android.data.clientserver.Envelope;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.JavaType;
import org.codehaus.jackson.type.TypeReference;
import org.codehaus.jackson.map.type.TypeFactory;

/**
 * The library's JSON helpers plus the app's own: server responses come wrapped in an Envelope
 * whose data is read as the given class (or a list of it).
 */
public class JSON extends com.mibedor.android.util.JSON {

	public static Map<String, String> DeserializeAsMap(String json) throws IOException {
		return mapper.readValue(json, new TypeReference<Map<String, String>>() {});
	}

	/**
	 * Returns null when the response does not parse.
	 */
	public static <T> Envelope<T> DeserializeObjectResponse(String json, Class<T> klass) {
		return deserializeEnvelope(json, TypeFactory.defaultInstance().constructType(klass));
	}

	public static <T> Envelope<List<T>> DeserializeListResponse(String json, Class<T> klass) {
		return deserializeEnvelope(json, TypeFactory.defaultInstance().constructCollectionType(List.class, klass));
	}

	private static <T> Envelope<T> deserializeEnvelope(String json, JavaType dataType) {
		try {
			return mapper.readValue(json, TypeFactory.defaultInstance().constructParametricType(Envelope.class, dataType));
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
