package com.mibedor.feecha.android.data.clientserver;

import com.mibedor.feecha.android.data.LatLonPoint;
import com.mibedor.feecha.android.util.LatLongUtils;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A bounding box that represents a geographic area
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BoundingBox {

	private Long id;

	private LatLonPoint NW_point;
	private LatLonPoint NE_point;
	private LatLonPoint SW_point;
	private LatLonPoint SE_point;

	public BoundingBox() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public BoundingBox(LatLonPoint NE_point, LatLonPoint SW_point) {
		this.NE_point = NE_point;
		this.SW_point = SW_point;
		// NW takes the NE latitude and the SW longitude, and SE takes the SW latitude and the NE
		// longitude. For example, NE (2,104) and SW (1,103) give NW (2,103) and SE (1,104). Both
		// arguments must be non-null.
		this.NW_point = new LatLonPoint(NE_point.getLatitude(), SW_point.getLongitude());
		this.SE_point = new LatLonPoint(SW_point.getLatitude(), NE_point.getLongitude());
	}

	public BoundingBox(LatLonPoint NW_point, LatLonPoint NE_point, LatLonPoint SW_point,
			LatLonPoint SE_point) {
		super();
		this.NW_point = NW_point;
		this.NE_point = NE_point;
		this.SW_point = SW_point;
		this.SE_point = SE_point;
	}

	/**
	 * The corner point objects are shared with the source box, not copied. The id is not carried
	 * over.
	 */
	public BoundingBox(BoundingBox box) {
		super();
		this.NW_point = box.getNW_point();
		this.NE_point = box.getNE_point();
		this.SW_point = box.getSW_point();
		this.SE_point = box.getSE_point();
	}

	public LatLonPoint getNW_point() {
		return NW_point;
	}

	@JsonProperty("nw_point")
	public void setNW_point(LatLonPoint nW_point) {
		NW_point = nW_point;
	}

	public LatLonPoint getNE_point() {
		return NE_point;
	}

	@JsonProperty("ne_point")
	public void setNE_point(LatLonPoint nE_point) {
		NE_point = nE_point;
	}

	public LatLonPoint getSW_point() {
		return SW_point;
	}

	@JsonProperty("sw_point")
	public void setSW_point(LatLonPoint sW_point) {
		SW_point = sW_point;
	}

	public LatLonPoint getSE_point() {
		return SE_point;
	}

	@JsonProperty("se_point")
	public void setSE_point(LatLonPoint sE_point) {
		SE_point = sE_point;
	}
	
	/**
	 * Returns true if a given point is within the bounds of the north-west latitude,
	 * south-west latitude, north-west longitude, and north-east longitude
	 *
	 * @param point	a LatLonPoint to check
	 * @return boolean
	 */
	public boolean isPointInBox(LatLonPoint point) {
		// Bounds are inclusive. Only the NW/SW latitudes and the NW/NE longitudes are read.
		// Longitudes are compared directly, so the west longitude must be numerically below the
		// east one for any point to match.
		if ((point.getLatitude() <= NW_point.getLatitude() 
					&& point.getLatitude() >= SW_point.getLatitude())
				&& (point.getLongitude() >= NW_point.getLongitude()
					&& point.getLongitude() <= NE_point.getLongitude())) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Returns true if the given circle intersects this box
	 */
	public boolean isPointRadiusIntersect(LatLonPoint location, double radius) {
		// A centre inside the box always intersects, whatever the radius. Outside it, the corner
		// regions are tested before the sides. Each side distance is measured to the edge point on
		// the same parallel or meridian as the centre.
		if (this.isPointInBox(location) != true) {
			double edgeDistance = 0;
			if (location.getLatitude() > NW_point.getLatitude()
				&& location.getLongitude() < NW_point.getLongitude()) {
				// outside of NW corner
				edgeDistance = LatLongUtils.getDistanceBetweenPointsMeters(NW_point, location);
			}
			else if (location.getLatitude() > NE_point.getLatitude()
				&& location.getLongitude() > NE_point.getLongitude()) {
				// outside of NE corner
				edgeDistance = LatLongUtils.getDistanceBetweenPointsMeters(NE_point, location);
			}
			else if (location.getLatitude() < SW_point.getLatitude()
				&& location.getLongitude() < SW_point.getLongitude()) {
				// outside of SW corner
				edgeDistance = LatLongUtils.getDistanceBetweenPointsMeters(SW_point, location);
			}
			else if (location.getLatitude() < SE_point.getLatitude()
				&& location.getLongitude() > SE_point.getLongitude()) {
				// outside of SE corner
				edgeDistance = LatLongUtils.getDistanceBetweenPointsMeters(SE_point, location);
			}
			else if ((location.getLatitude() <= NW_point.getLatitude() 
					&& location.getLatitude() >= SW_point.getLatitude())
					&& location.getLongitude() < NW_point.getLongitude()) {
				// W side of box
				edgeDistance = LatLongUtils
						.getDistanceBetweenPointsMeters(new LatLonPoint(location.getLatitude(), NW_point.getLongitude()), 
								location);
				
			}
			else if ((location.getLatitude() <= NE_point.getLatitude() 
					&& location.getLatitude() >= SE_point.getLatitude())
					&& location.getLongitude() > NE_point.getLongitude()) {
				// E side of box
				edgeDistance = LatLongUtils
						.getDistanceBetweenPointsMeters(new LatLonPoint(location.getLatitude(), NE_point.getLongitude()), 
								location);
			}
			else if ((location.getLongitude() >= NW_point.getLongitude()
					&& location.getLongitude() <= NE_point.getLongitude())
					&& location.getLatitude() > NW_point.getLatitude()) {
				// N side of box
				edgeDistance = LatLongUtils
						.getDistanceBetweenPointsMeters(new LatLonPoint(NW_point.getLatitude(), location.getLongitude()), 
								location);
			}
			else if ((location.getLongitude() >= SW_point.getLongitude()
					&& location.getLongitude() <= SE_point.getLongitude())
					&& location.getLatitude() < SW_point.getLatitude()) {
				// S side of box
				edgeDistance = LatLongUtils
						.getDistanceBetweenPointsMeters(new LatLonPoint(SW_point.getLatitude(), location.getLongitude()), 
								location);
			}
			
			// The comparison is strict, so a circle that exactly touches an edge or corner does
			// not count. The radius is in meters.
			if (edgeDistance < radius) {
				return true;
			} 
			else {
				return false;
			}
			
		}
		else {
			return true;
		}
	}
	
	/**
	 * Returns true if this box is inside a circular radius from a LatLonPoint
	 * @param location
	 * @param radius
	 * @return
	 */
	public boolean isBoxInsideCircle(LatLonPoint location, double radius) {
		// The box is inside the circle only when all four corners are within the radius in meters.
		// A corner at exactly the radius still counts as inside.
		if(LatLongUtils.getDistanceBetweenPointsMeters(NW_point, location) > radius) {
			return false;
		}
		if(LatLongUtils.getDistanceBetweenPointsMeters(NE_point, location) > radius) {
			return false;
		}
		if(LatLongUtils.getDistanceBetweenPointsMeters(SW_point, location) > radius) {
			return false;
		}
		if(LatLongUtils.getDistanceBetweenPointsMeters(SE_point, location) > radius) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns true if a given circle is inside this box
	 *  North, South, East, West
	 */
	public boolean isCircleInsideBox(LatLonPoint centerPoint, double radius) {
		// The centre must be in the box. Each edge is then measured from the centre along its
		// parallel or meridian, and an edge closer than the radius fails. An edge at exactly the
		// radius passes.
		if (isPointInBox(centerPoint)) {
			// north point inside
			LatLonPoint edgePoint = new LatLonPoint(NW_point.getLatitude(), 
					centerPoint.getLongitude());
			double length = LatLongUtils.getDistanceBetweenPointsMeters(edgePoint, centerPoint);
			if (length < radius) {
				return false;
			}
			// south point inside
			edgePoint = new LatLonPoint(SW_point.getLatitude(),
					centerPoint.getLongitude());
			length = LatLongUtils.getDistanceBetweenPointsMeters(edgePoint, centerPoint);
			if (length < radius) {
				return false;
			}
			// east point inside
			edgePoint = new LatLonPoint(centerPoint.getLatitude(),
					NE_point.getLongitude());
			length = LatLongUtils.getDistanceBetweenPointsMeters(edgePoint, centerPoint);
			if (length < radius) {
				return false;
			}
			// west point inside
			edgePoint = new LatLonPoint(centerPoint.getLatitude(),
					NW_point.getLongitude());
			length = LatLongUtils.getDistanceBetweenPointsMeters(edgePoint, centerPoint);
			if (length < radius) {
				return false;
			}	
			// (center of circle inside box and all four points are outside the box)
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true if the given bounding box is entirely contained within this bounding box
	 */
	public boolean doesContainBox(BoundingBox box) {
		// Only the four corners are tested, with inclusive bounds, so a box sharing an edge with
		// this one counts as contained.
		if (this.isPointInBox(box.getNW_point())
			&& this.isPointInBox(box.getNE_point())
			&& this.isPointInBox(box.getSW_point())
			&& this.isPointInBox(box.getSE_point())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true if the given bounding box at least intersects this bounding box
	 */
	public boolean doesBoxIntersect(BoundingBox box) {
		// Corner containment is tested in both directions, so either box may be the larger one.
		// Overlapping latitude and longitude ranges also count, for boxes crossing without corners inside.
		if (this.isPointInBox(box.getNW_point())
			|| this.isPointInBox(box.getNE_point())
			|| this.isPointInBox(box.getSW_point())
			|| this.isPointInBox(box.getSE_point())
			|| box.isPointInBox(this.getNW_point())
			|| box.isPointInBox(this.getNE_point())
			|| box.isPointInBox(this.getSW_point())
			|| box.isPointInBox(this.getSE_point())
			|| (SW_point.getLatitude() <= box.getNW_point().getLatitude()
				&& box.getSW_point().getLatitude() <= NW_point.getLatitude()
				&& NW_point.getLongitude() <= box.getNE_point().getLongitude()
				&& box.getNW_point().getLongitude() <= NE_point.getLongitude())) {
			return true;
		}
		return false;
	}
	
	/**
	 * The format is "lat,lon:lat,lon:lat,lon:lat,lon" in NW, NE, SW, SE order, using Java double
	 * text, so 1 becomes "1.0".
	 */
	public String getLocationIdentifier() {
		String nw = NW_point.getLatitude() + ","
							+ NW_point.getLongitude();
		String ne = NE_point.getLatitude() + ","
							+ NE_point.getLongitude();
		String sw = SW_point.getLatitude() + ","
							+ SW_point.getLongitude();
		String se = SE_point.getLatitude() + ","
							+ SE_point.getLongitude();
		String idString = nw + ":" + ne + ":" + sw + ":" + se;
		return idString;
	}
	
	/**
	 * Returns true if the NW corner is 90,-180 and the SE corner is -90,180
	 *  which is the world
	 * @param box
	 * @return
	 */
	public static boolean isBoundingBoxTheWord(BoundingBox box) { 
		// A null box or any null corner gives false instead of throwing. Only NW and SE are
		// compared, by exact double equality.
		if (!(box == null
			|| box.NE_point == null || box.NW_point == null
			|| box.SE_point == null || box.SW_point == null)) {
			if (box.NW_point.getLatitude() == 90
				&& box.NW_point.getLongitude() == -180
				&& box.SE_point.getLatitude() == -90
				&& box.SE_point.getLongitude() == 180) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns center of box
	 */
	public LatLonPoint getCenterPoint() {
		// Latitude is rounded to 7 decimals and longitude to 6. For example, longitudes 103.0 and
		// 104.00000001 average 103.500000005, which rounds to 103.5.
		double latitude_midpoint = 
				(Math.round((NW_point.getLatitude() + SW_point.getLatitude()) / 2
						* 10000000)) / 10000000.0;
		double longitude_midpoint = 
				(Math.round((NW_point.getLongitude() + NE_point.getLongitude()) / 2
						* 1000000)) / 1000000.0;
		return new LatLonPoint(latitude_midpoint, longitude_midpoint);
	}
			
	
	/**
	 * Gets half of the distance between the NW and SE corners of this bounding box
	 */
	public double getRadiusInMeters() {
		// Half of the NW-to-SE diagonal, in meters.
		double length = 
				LatLongUtils.getDistanceBetweenPointsMeters(NW_point, SE_point);
		// / 2 because we want the radius and not the diameter
		return length / 2.0;
	}
	
	/**
	 * Gets diagonal length of square geo location
	 * North West corner => SE corner
	 */
	public double getDiagonalLengthKM() { 
		// The same NW-to-SE diagonal as getRadiusInMeters, but in kilometres.
		return LatLongUtils.getDistanceBetweenPointsKM(NW_point, SE_point);
	}
	
	@Override
	public String toString() {
		return NW_point.toString() + ":" + NE_point.toString() + ":"
				+ SW_point.toString() + ":" + SE_point.toString();
	}
	
	/**
	 * Returns a BoundingBox that corresponds to a string formatted as the way that
	 *  BoundingBox.toString() will return. 
	 * Returns an empty BoundingBox if the given string is not in the correct 
	 *  format
	 */
	public static BoundingBox valueOf(String boxString) {
		// Splitting on ":" must give exactly four parts. Otherwise the box keeps null corners, and
		// most methods here then throw. A null string throws.
		BoundingBox box = new BoundingBox();
		String[] coords = boxString.split(":");
		if (coords.length == 4) {
			box.setNW_point(LatLonPoint.valueOf(coords[0]));
			box.setNE_point(LatLonPoint.valueOf(coords[1]));
			box.setSW_point(LatLonPoint.valueOf(coords[2]));
			box.setSE_point(LatLonPoint.valueOf(coords[3]));
			return box;
		}
		return box;
	}
	
	/**
	 * @return world boundingbox
	 */
	public static BoundingBox getWorldBounds() {
		// The arguments are in NW, NE, SW, SE order, which gives the exact values
		// isBoundingBoxTheWord checks.
		return new BoundingBox(new LatLonPoint(90, -180), 
							   new LatLonPoint(90, 180), 
							   new LatLonPoint(-90, -180), 
							   new LatLonPoint(-90, 180));
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the four corners feed hashCode and equals. The id is ignored, so boxes with equal
		// corners but different ids are equal.
		result = prime * result
				+ ((NE_point == null) ? 0 : NE_point.hashCode());
		result = prime * result
				+ ((NW_point == null) ? 0 : NW_point.hashCode());
		result = prime * result
				+ ((SE_point == null) ? 0 : SE_point.hashCode());
		result = prime * result
				+ ((SW_point == null) ? 0 : SW_point.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BoundingBox other = (BoundingBox) obj;
		if (NE_point == null) {
			if (other.NE_point != null)
				return false;
		} else if (!NE_point.equals(other.NE_point))
			return false;
		if (NW_point == null) {
			if (other.NW_point != null)
				return false;
		} else if (!NW_point.equals(other.NW_point))
			return false;
		if (SE_point == null) {
			if (other.SE_point != null)
				return false;
		} else if (!SE_point.equals(other.SE_point))
			return false;
		if (SW_point == null) {
			if (other.SW_point != null)
				return false;
		} else if (!SW_point.equals(other.SW_point))
			return false;
		return true;
	}
}
