/*
 * Latitude/longitude rectangle whose southwest and northeast corners are fixed per `Region` at
 * construction. It answers whether a point lies inside, inclusive of the edges, and also handles a
 * box that crosses the antimeridian.
 */
package com.mibedor.feecha.android.data;

public class BoxArea
{
	private LatLonPoint SW;
	private LatLonPoint NE;
	public LatLonPoint getSW()
	{
		return SW;
	}
	public void setSW(LatLonPoint sW)
	{
		SW = sW;
	}
	public LatLonPoint getNE()
	{
		return NE;
	}
	public void setNE(LatLonPoint nE)
	{
		NE = nE;
	}
	
	/**
	 * A `Region` outside these four cases leaves both corners null, so `isPointInArea` needs one
	 * of the listed regions.
	 */
	public BoxArea(Region type)
	{
		switch(type)
		{
		case Singapore: 
			SW = new LatLonPoint(1.166398, 103.6056246);
			NE = new LatLonPoint(1.4708809, 104.0856805);
			break;		
		case Japan:
			SW = new LatLonPoint(29.69, 129.17);
			NE = new LatLonPoint(45.5227719, 153.9874306);
			break;		
		case Malayasia_East: 
			SW = new LatLonPoint(0.8640901, 109.5390389);
			NE = new LatLonPoint(4.981567, 115.68341);
			break;	
		case Malayasia_West: 
			SW = new LatLonPoint(0.8538209, 99.6405729);
			NE = new LatLonPoint(7.363468, 104.22334);
			break;	
		}
	}
	
	/**
	 * Latitude must lie between the corners inclusive. When SW longitude is not greater than NE
	 * longitude, longitude is tested as a plain range. Otherwise the box wraps: SW 170 with NE
	 * -170 accepts 175 and -175 but rejects 0.
	 */
	public boolean isPointInArea(LatLonPoint point)
	{
		boolean inArea = false;
		
		if (NE.getLatitude() >= point.getLatitude() && point.getLatitude() >= SW.getLatitude())
		{
			if (SW.getLongitude() <= NE.getLongitude() && SW.getLongitude() <= point.getLongitude() && point.getLongitude() <= NE.getLongitude())
			{
				inArea = true;
			}
			// Area crossing the antimeridian
			else if (SW.getLongitude() > NE.getLongitude())
			{
				if (SW.getLongitude() <= point.getLongitude() || point.getLongitude() <= NE.getLongitude())
				{
					inArea = true;
				}
			}
		}
		
		return inArea;
	}
}
