// Stand-in backend (see BackendServer): one HTTP request to it, and the reply it gets.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Path segments are %-decoded one by one; query values are taken as sent (the client encodes
 * nothing but spaces). Bodies are read by their content, whatever the Content-Type says.
 */
public class Call {

    public static final ObjectMapper MAPPER = new ObjectMapper();

    private final HttpExchange exchange;
    private final String method;
    private final List<String> segments;
    private final Map<String, List<String>> query = new HashMap<String, List<String>>();
    private final List<String> args = new ArrayList<String>();
    private byte[] body;

    public Call(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod().toUpperCase(Locale.US);
        String path = exchange.getRequestURI().getPath();
        this.segments = new ArrayList<String>(Arrays.asList(path.replaceAll("^/+|/+$", "").split("/+")));
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1).replace("%20", " ");
                if (!query.containsKey(name)) {
                    query.put(name, new ArrayList<String>());
                }
                query.get(name).add(value);
            }
        }
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        body = bytes.toByteArray();
    }

    /**
     * True when the method matches and the path matches the template, whose "*" stands for one
     * segment and a trailing "**" for the rest of the path. The matched parts become args.
     */
    public boolean is(String method, String template) {
        if (!this.method.equals(method)) {
            return false;
        }
        String[] parts = template.replaceAll("^/+", "").split("/");
        List<String> matched = new ArrayList<String>();
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].equals("**") && i == parts.length - 1 && segments.size() > i) {
                StringBuilder rest = new StringBuilder(segments.get(i));
                for (int j = i + 1; j < segments.size(); j++) {
                    rest.append('/').append(segments.get(j));
                }
                matched.add(rest.toString());
                return bind(matched);
            }
            if (i >= segments.size()) {
                return false;
            }
            if (parts[i].equals("*")) {
                matched.add(segments.get(i));
            } else if (!parts[i].equals(segments.get(i))) {
                return false;
            }
        }
        return parts.length == segments.size() && bind(matched);
    }

    private boolean bind(List<String> matched) {
        args.clear();
        args.addAll(matched);
        return true;
    }

    public String arg(int index) {
        return args.get(index);
    }

    public long longArg(int index) throws Failure {
        try {
            return Long.parseLong(args.get(index));
        } catch (NumberFormatException e) {
            throw new Failure(StatusCode.INVALID_DATA, "Not a number: " + args.get(index));
        }
    }

    public String param(String name) {
        List<String> values = query.get(name);
        return values == null || values.isEmpty() ? null : values.get(values.size() - 1);
    }

    public List<String> params(String name) {
        List<String> values = query.get(name);
        return values == null ? Collections.<String>emptyList() : values;
    }

    public int intParam(String name, int fallback) {
        try {
            return param(name) == null ? fallback : Integer.parseInt(param(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public byte[] bytes() {
        return body;
    }

    /**
     * The body as text, in the charset the Content-Type names (UTF-8 when it names none).
     */
    public String text() {
        String type = header("Content-Type");
        Charset charset = Charset.forName("UTF-8");
        if (type != null && type.toLowerCase(Locale.US).contains("charset=")) {
            charset = Charset.forName(type.substring(type.toLowerCase(Locale.US).indexOf("charset=") + 8).trim());
        }
        return new String(body, charset);
    }

    /**
     * The body as JSON, or null when it is empty; a body that is not JSON is INVALID_DATA.
     */
    public JsonNode json() throws Failure {
        String text = text().trim();
        if (text.length() == 0) {
            return null;
        }
        try {
            return MAPPER.readTree(text);
        } catch (IOException e) {
            throw new Failure(StatusCode.INVALID_DATA, "The body is not JSON");
        }
    }

    public ObjectNode jsonObject() throws Failure {
        JsonNode node = json();
        if (node == null || !node.isObject()) {
            throw new Failure(StatusCode.INVALID_DATA, "A JSON object was expected");
        }
        return (ObjectNode) node;
    }

    /**
     * A success envelope: { "data": ... }, with "paging" when a cursor slot is given.
     */
    public void sendData(JsonNode data) throws IOException {
        ObjectNode envelope = MAPPER.createObjectNode();
        envelope.put("data", data);
        send(200, envelope);
    }

    public void sendPage(JsonNode data, String cursor) throws IOException {
        ObjectNode envelope = MAPPER.createObjectNode();
        envelope.put("data", data);
        envelope.putObject("paging").put("cursor", cursor);
        send(200, envelope);
    }

    /**
     * A StatusResponse body: { "status": { "statusCode": ..., "message": ... } }.
     */
    public void sendStatus(StatusCode code, String message) throws IOException {
        ObjectNode response = MAPPER.createObjectNode();
        ObjectNode status = response.putObject("status");
        status.put("statusCode", code.name());
        status.put("message", message);
        send(code.httpStatus, response);
    }

    public void sendOk(String message) throws IOException {
        sendStatus(StatusCode.SUCCESS, message);
    }

    public void send(int httpStatus, JsonNode json) throws IOException {
        send(httpStatus, "application/json; charset=UTF-8", MAPPER.writeValueAsString(json).getBytes("UTF-8"));
    }

    public void send(int httpStatus, String contentType, byte[] content) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(httpStatus, content.length == 0 ? -1 : content.length);
        OutputStream out = exchange.getResponseBody();
        out.write(content);
        out.close();
    }
}
