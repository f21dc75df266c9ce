/*
 * Records how long an item was viewed and whether a quality-view call was made for it. The static
 * check compares one item's time against the other visited items' times. Small maps use a fixed
 * bar, and larger ones use the upper quartile, with a floor.
 */
package com.mibedor.feecha.android.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VisitedFeechaStats {

	private int timeSpentOnFeecha;
	private boolean qualityViewCall;
	
	/**
	 * Fixed bar used while fewer than MINIMUM_NUMBER_OF_FEECHAS_REQUIRED_FOR_STATS items have been
	 * visited.
	 */
	private static final int DEFAULT_QUALITY_READ_TIME = 15;
	private static final int MINIMUM_NUMBER_OF_FEECHAS_REQUIRED_FOR_STATS = 15;
	private static final int MINIMUM_QUALITY_READ_TIME = 8;
	
	public int getTimeSpentOnFeecha() {
		return timeSpentOnFeecha;
	}
	public void setTimeSpentOnFeecha(int timeSpentOnFeecha) {
		this.timeSpentOnFeecha = timeSpentOnFeecha;
	}
	public boolean hasQualityViewCallBeenMade() {
		return qualityViewCall;
	}
	public void setQualityViewCall(boolean hasWeightCallBeenMade) {
		this.qualityViewCall = hasWeightCallBeenMade;
	}
	
	public static boolean doesFeechaHaveAReadTimeMoreThanTheUpperQuartile(final Map<Long, VisitedFeechaStats> visitedFeechas, long feechaId){
		// A null map throws here, at size(). With under 15 entries the item qualifies only if it
		// is present and its time is at least 15.
		if(visitedFeechas.size() < MINIMUM_NUMBER_OF_FEECHAS_REQUIRED_FOR_STATS){
			return visitedFeechas.containsKey(feechaId) && visitedFeechas.get(feechaId).getTimeSpentOnFeecha() >= DEFAULT_QUALITY_READ_TIME ? true : false;
		}else{
			//collect the times spent and sort them in ascending order
			List<Integer> feechaTimeSpentList = new ArrayList<Integer>();
			if(visitedFeechas != null){
				Iterator<Map.Entry<Long, VisitedFeechaStats>> iterator = visitedFeechas.entrySet().iterator();

				while (iterator.hasNext()) {
					Map.Entry<Long, VisitedFeechaStats> entry = iterator.next();
					feechaTimeSpentList.add(entry.getValue().getTimeSpentOnFeecha());
				}
				
				if(feechaTimeSpentList.size() > 0){
					Collections.sort(feechaTimeSpentList);
					// Picks the sorted time at position round(0.75 × n) - 1. With 20 entries that
					// is index 14, the 15th smallest. With 15 entries it is round(11.25) - 1 = 10.
					int upperQuartileIndex = (int) Math.round(0.75 * feechaTimeSpentList.size()) - 1;
					if(upperQuartileIndex >= feechaTimeSpentList.size()){
						upperQuartileIndex = feechaTimeSpentList.size() - 1;
					}
					
					// The bar never drops below 8. An upper quartile of 5 gives 8, and one of 20
					// gives 20.
					int qualityTime = feechaTimeSpentList.get(upperQuartileIndex) > MINIMUM_QUALITY_READ_TIME ? feechaTimeSpentList.get(upperQuartileIndex) : MINIMUM_QUALITY_READ_TIME;
					
					// The item must be in the map, and a time equal to the bar counts as quality.
					return visitedFeechas.containsKey(feechaId) && (qualityTime <= visitedFeechas.get(feechaId).getTimeSpentOnFeecha());
				}
			}
			
			return false;
			
		}
	}
}
