// Stand-in backend (see BackendServer): points, distances and boxes, in the app's JSON shapes.
package backend;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Points are {latitude, longitude} in degrees. The only borders the stand-in knows are the city's
 * box (the one the app itself uses for Singapore) and circles around a given point.
 */
public class Places {

    static final double SINGAPORE_NORTH = 1.4708809;
    static final double SINGAPORE_EAST = 104.0856805;
    static final double SINGAPORE_SOUTH = 1.166398;
    static final double SINGAPORE_WEST = 103.6056246;

    /** "lat,lng" as the app writes it into paths, or null when it is not one. */
    static double[] point(String latLng) {
        String[] parts = latLng == null ? new String[0] : latLng.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            double[] point = new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
            return Math.abs(point[0]) <= 90 && Math.abs(point[1]) <= 180 ? point : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A point in any of the forms the app's LatLonPoint writes or reads, or null. */
    static double[] point(JsonNode node) {
        if (node == null || !node.isObject()) {
            return null;
        }
        if (node.has("latitude") && node.has("longitude")) {
            return new double[] {node.get("latitude").asDouble(), node.get("longitude").asDouble()};
        }
        if (node.has("lat") && node.has("lng")) {
            return new double[] {node.get("lat").asDouble(), node.get("lng").asDouble()};
        }
        if (node.has("latitudeE6") && node.has("longitudeE6")) {
            return new double[] {node.get("latitudeE6").asDouble() / 1E6, node.get("longitudeE6").asDouble() / 1E6};
        }
        return null;
    }

    static boolean inSingapore(double[] point) {
        return point != null && point[0] <= SINGAPORE_NORTH && point[0] >= SINGAPORE_SOUTH
                && point[1] >= SINGAPORE_WEST && point[1] <= SINGAPORE_EAST;
    }

    /** Great-circle distance in metres. */
    static double metres(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a[0]))
                * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    static ObjectNode latLon(double latitude, double longitude) {
        ObjectNode point = Call.MAPPER.createObjectNode();
        point.put("latitude", latitude);
        point.put("longitude", longitude);
        return point;
    }

    /** A BoundingBox with its four corners. */
    static ObjectNode box(double north, double east, double south, double west) {
        ObjectNode box = Call.MAPPER.createObjectNode();
        box.put("nw_point", latLon(north, west));
        box.put("ne_point", latLon(north, east));
        box.put("sw_point", latLon(south, west));
        box.put("se_point", latLon(south, east));
        return box;
    }

    static ObjectNode singaporeBox() {
        return box(SINGAPORE_NORTH, SINGAPORE_EAST, SINGAPORE_SOUTH, SINGAPORE_WEST);
    }

    /** The box that holds the circle of the given radius around a point. */
    static ObjectNode boxAround(double[] centre, double radiusMetres) {
        double dLat = Math.toDegrees(radiusMetres / 6371000);
        double dLng = dLat / Math.max(Math.cos(Math.toRadians(centre[0])), 0.01);
        return box(centre[0] + dLat, centre[1] + dLng, centre[0] - dLat, centre[1] - dLng);
    }
}
