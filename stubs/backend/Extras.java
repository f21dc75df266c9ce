// Stand-in backend (see BackendServer): AdWalk configuration and event posts, the reverse-geocode route, reports and client statistics.
package backend;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.IntNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * The reverse geocode is a plain stand-in: it names the point by its coordinates, and inside the
 * city's box adds the city and the country.
 */
public class Extras {

    /** the AdWalk configuration handed to devices (times in ms); a new one applies from the next fetch */
    private final ObjectNode configuration = Call.MAPPER.createObjectNode();
    /** events posted by devices, each with the deviceInfo it came with */
    final List<JsonNode> advertEvents = new ArrayList<JsonNode>();
    final List<JsonNode> beaconEvents = new ArrayList<JsonNode>();
    private final List<JsonNode> reports = new ArrayList<JsonNode>();
    private final List<JsonNode> analyticsEvents = new ArrayList<JsonNode>();
    /** channel id to the time spent on it */
    private final Map<String, Long> timeOnChannels = new LinkedHashMap<String, Long>();

    Extras() {
        configuration.put("longScanWaitTime", 5 * 60 * 1000L);
        configuration.put("shortScanWaitTime", 60 * 1000L);
        configuration.put("longScanWaitThreshold", 20 * 60 * 1000L);
        configuration.put("scanDuration", 5 * 1000L);
        configuration.put("sendEventsWaitTimeAfterNoBeacons", 20 * 60 * 1000L);
        configuration.put("maxSendEventsWaitTime", 24 * 60 * 60 * 1000L);
        configuration.put("sendAdvertEventsWaitTime", 20 * 1000L);
        configuration.put("configurationUpdateInterval", 3 * 60 * 60 * 1000L);
        configuration.put("forceBluetoothOn", false);
        configuration.put("stopBeaconScanning", false);
        configuration.putArray("beaconRegionUuids").add("e6b82b2d-436b-4b96-9e3e-f2b1ea2aa8fb");
    }

    boolean handle(Call call) throws IOException, Failure {
        if (call.is("GET", "/rest/pb/c")) {
            call.sendData(configuration);
        } else if (call.is("POST", "/rest/pb/a")) {
            call.sendData(IntNode.valueOf(keepEvents(call, advertEvents)));
        } else if (call.is("POST", "/rest/pb/b")) {
            call.sendData(IntNode.valueOf(keepEvents(call, beaconEvents)));
        } else if (call.is("GET", "/maps/api/geocode/json")) {
            // The route reads only latlng and no API key, so a request without a key still gets
            // results here, while Google's Geocoding API answers REQUEST_DENIED when no valid key
            // is given.
            call.send(200, reverseGeocode(Places.point(call.param("latlng"))));
        } else if (call.is("POST", "/rest/v2/gen/report")) {
            JsonNode report = call.jsonObject();
            if (Accounts.text(report, "description") == null || Accounts.text(report, "description").trim().length() == 0) {
                throw new Failure(StatusCode.INVALID_DATA, "The report is empty");
            }
            reports.add(report);
            System.out.println("backend: report " + reports.size() + ": " + report);
            call.sendOk("Thank you, we will look into it");
        } else if (call.is("PUT", "/rest/v2/analytics/logs")) {
            JsonNode events = call.jsonObject().get("events");
            if (events == null || !events.isArray()) {
                throw new Failure(StatusCode.INVALID_DATA, "No events");
            }
            for (JsonNode event : events) {
                analyticsEvents.add(event);
            }
            call.sendOk(events.size() + " events logged");
        } else if (call.is("POST", "/rest/v2/clientstats/channelId/*/time/*")) {
            Long before = timeOnChannels.get(call.arg(0));
            timeOnChannels.put(call.arg(0), (before == null ? 0 : before) + call.longArg(1));
            call.sendOk("Time logged");
        } else {
            return false;
        }
        return true;
    }

    /**
     * An EventData body arrives as Base64 of (possibly gzipped) UTF-8 JSON; its events are kept with
     * the deviceInfo and scan waits they came with. Returns how many were kept.
     */
    private static int keepEvents(Call call, List<JsonNode> kept) throws IOException, Failure {
        JsonNode data;
        try {
            byte[] bytes = java.util.Base64.getMimeDecoder().decode(call.text().trim());
            if (bytes.length > 1 && bytes[0] == (byte) 0x1f && bytes[1] == (byte) 0x8b) {
                InputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
                bytes = out.toByteArray();
            }
            data = Call.MAPPER.readTree(new String(bytes, "UTF-8"));
        } catch (IllegalArgumentException e) {
            throw new Failure(StatusCode.INVALID_DATA, "The body is not Base64");
        } catch (IOException e) {
            throw new Failure(StatusCode.INVALID_DATA, "The body is not encoded event data");
        }
        if (data == null || data.get("events") == null || !data.get("events").isArray()) {
            throw new Failure(StatusCode.INVALID_DATA, "No events");
        }
        for (JsonNode event : data.get("events")) {
            ObjectNode stored = Call.MAPPER.createObjectNode();
            stored.putAll((ObjectNode) event);
            stored.put("deviceInfo", data.get("deviceInfo"));
            stored.put("longScanWait", data.get("longScanWait"));
            stored.put("shortScanWait", data.get("shortScanWait"));
            stored.put("firstScanWait", data.get("firstScanWait"));
            kept.add(stored);
        }
        return data.get("events").size();
    }

    /** A geocode response (status and results) for the point. */
    private static ObjectNode reverseGeocode(double[] point) {
        ObjectNode response = Call.MAPPER.createObjectNode();
        if (point == null) {
            response.put("status", "INVALID_REQUEST");
            response.putArray("results");
            return response;
        }
        boolean inCity = Places.inSingapore(point);
        // Every point that parses gets status OK and at least a street_address result, even where
        // Google would answer ZERO_RESULTS, such as out at sea.
        response.put("status", "OK");
        ArrayNode results = response.putArray("results");
        String name = String.format(Locale.US, "%.5f %s %.5f %s", Math.abs(point[0]), point[0] < 0 ? "S" : "N",
                Math.abs(point[1]), point[1] < 0 ? "W" : "E");
        address(results, inCity ? name + ", Singapore" : name, name, name, "street_address", point,
                Places.boxAround(point, 50));
        if (inCity) {
            double[] centre = new double[] {(Places.SINGAPORE_NORTH + Places.SINGAPORE_SOUTH) / 2,
                    (Places.SINGAPORE_EAST + Places.SINGAPORE_WEST) / 2};
            address(results, "Singapore", "Singapore", "Singapore", "locality", centre, Places.singaporeBox());
            address(results, "Singapore", "Singapore", "SG", "country", centre, Places.singaporeBox());
        }
        return response;
    }

    private static void address(ArrayNode results, String formatted, String longName, String shortName, String type,
            double[] point, ObjectNode box) {
        ObjectNode address = results.addObject();
        address.put("formatted_address", formatted);
        address.put("types", types(type));
        ObjectNode component = address.putArray("address_components").addObject();
        component.put("long_name", longName);
        component.put("short_name", shortName);
        component.put("types", types(type));
        ObjectNode geometry = address.putObject("geometry");
        ObjectNode location = geometry.putObject("location");
        location.put("lat", point[0]);
        location.put("lng", point[1]);
        geometry.put("location_type", "street_address".equals(type) ? "ROOFTOP" : "APPROXIMATE");
        ObjectNode viewport = geometry.putObject("viewport");
        viewport.put("northeast", corner(box.get("ne_point")));
        viewport.put("southwest", corner(box.get("sw_point")));
    }

    private static ArrayNode types(String type) {
        ArrayNode types = Call.MAPPER.createArrayNode();
        types.add(type);
        if (!"street_address".equals(type)) {
            types.add("political");
        }
        return types;
    }

    private static ObjectNode corner(JsonNode point) {
        ObjectNode corner = Call.MAPPER.createObjectNode();
        corner.put("lat", point.get("latitude").asDouble());
        corner.put("lng", point.get("longitude").asDouble());
        return corner;
    }
}
