/*
 * Stores Event objects as JSON text, one per line, in two internal-storage files, one for beacon
 * events and one for advert events. Each public method only picks the file name and delegates to a
 * private method. Writing goes from Event through JSON.SerializeAsString to a FileUtil append with
 * a trailing newline. Reading goes from a FileUtil read, through a split into lines, to
 * JSON.DeserializeAsObject, and skips lines that fail. The methods that touch files are
 * synchronized on the instance, so calls through one logger do not interleave, but separate
 * instances are not coordinated.
 */
package com.mibedor.android.adwalk;

import android.content.Context;

import com.mibedor.android.adwalk.data.Event;
import com.mibedor.android.util.FileUtil;
import com.mibedor.android.util.JSON;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

public class BaseEventFileLogger {
	/**
	 * Both constants are used directly as the internal-storage file names passed to FileUtil.
	 */
	private static final String BEACON_EVENTS_FILE = "BEACON_EVENTS_FILE";
	private static final String ADVERT_EVENTS_FILE = "ADVERT_EVENTS_FILE";
	
	/**
	 * Passed to every FileUtil call; only the constructor sets it.
	 */
	private Context context = null;
		
	public BaseEventFileLogger(Context context) {
		this.context = context;
	}
	
	public List<Event> getAdvertEvents() {
		return getEvents(ADVERT_EVENTS_FILE);
	}
	
	public List<Event> getBeaconEvents() {
		return getEvents(BEACON_EVENTS_FILE);
	}
	
	public void logBeaconEvent(Event event) {
		logEvent(event, BEACON_EVENTS_FILE);
	}
	
	public void logAdvertEvent(Event event) {
		logEvent(event, ADVERT_EVENTS_FILE);
	}
	
	public void logBeaconEvent(List<Event> events) {
		logEvents(events, BEACON_EVENTS_FILE);
	}
	
	public void logAdvertEvent(List<Event> events) {
		logEvents(events, ADVERT_EVENTS_FILE);
	}
	
	/**
	 * Returns how many lines remain in the file after the cut that removeEvents makes.
	 */
	public int removeBeaconEvents(long creationTimestamp) {
		return removeEvents(BEACON_EVENTS_FILE, creationTimestamp);
	}
	
	public int removeAdvertEvents(long creationTimestamp) {
		return removeEvents(ADVERT_EVENTS_FILE, creationTimestamp);
	}
	
	/**
	 * Clears the beacon events log file.
	 */
	public void clearBeaconEventsLog() {
		clearEventsLog(BEACON_EVENTS_FILE);
	}
	
	/**
	 * Clears the advert events log file.
	 */
	public void clearAdvertEventsLog() {
		clearEventsLog(ADVERT_EVENTS_FILE);
	}
	
	/**
	 * Returns null, not an empty list, when the read gives null or only whitespace, so callers
	 * must check for both null and empty. Blank lines and lines that fail to deserialize are
	 * skipped, so a three-line file with one damaged line yields two events. The split accepts
	 * both \n and \r\n endings.
	 */
	private synchronized List<Event> getEvents(String filename) {
		List<Event> listOfEvents = null;
		
		String completeFileText = FileUtil.readFileFromInternalStorage(context, filename);
		if (completeFileText != null && !"".equalsIgnoreCase(completeFileText.trim())) {
			// break into lines
			String[] eventLines = completeFileText.split("\\r?\\n");
			listOfEvents = new ArrayList<Event>();
			Event event = null;
			for (String line : eventLines) {
				if ((event = deserializeEventString(line)) != null) {
					listOfEvents.add(event);
				}
			}
		}
		return listOfEvents;
	}
	
	/**
	 * A null event is ignored. If serialization fails, the null result reaches appendTextToFile,
	 * which writes nothing.
	 */
	private synchronized void logEvent(Event event, String filename) {		
		if (event != null) {
			String serializedEvent = serializeEventObject(event);
			appendTextToFile(filename, serializedEvent);
		}
	}
	
	/**
	 * Joins all events into one text block so the file gets a single append, and leaves out events
	 * that fail to serialize. For events a, b and c the block is a, separator, b, separator, c,
	 * and appendTextToFile then adds the final newline.
	 */
	private synchronized void logEvents(List<Event> events, String filename) {
		if (events != null && events.size() > 0) {
			String eventLine = "";
			String completeFileText = "";
			for (int i=0; i < events.size(); i++) {
				Event event = events.get(i);				
				String serializedEvent = serializeEventObject(event);
				
				if (serializedEvent != null && !"".equalsIgnoreCase(serializedEvent.trim())) {
					// only create text file lines for valid events only
					if (i != (events.size() - 1)) {
				    	eventLine = serializedEvent + System.getProperty("line.separator");
				    }
				    else {
				    	eventLine = serializedEvent; // don't append a new line on the last line
				    }
					
					completeFileText = completeFileText + eventLine;
				}
			}
			appendTextToFile(filename, completeFileText);
		}
	}
	
	/**
	 * Keeps the lines from the first event whose creation timestamp is strictly greater than the
	 * given one, and rewrites the file with them. Earlier lines are dropped, including ones that
	 * fail to parse. Later lines are kept whatever their timestamps. If no event is newer, the
	 * file is emptied.
	 */
	private synchronized int removeEvents(String filename, long creationTimestamp) {		
		int numberOfRemainingRecords = 0;
		
		String completeFileText = FileUtil.readFileFromInternalStorage(context, filename);
		String[] eventLines = null;
		int indexCutOff = -1;
		if (completeFileText != null && !"".equals(completeFileText.trim())) {
			eventLines = completeFileText.split(System.getProperty("line.separator"));
			Event event = null;
			for (int i = 0; i < eventLines.length; i++) {
				String line = eventLines[i];
				if ((event = deserializeEventString(line)) != null &&
						event.getCreationTimestamp() > creationTimestamp) {
					
					indexCutOff = i; // first event to keep
					break;
				}
			}
			
			String newlyRemoveEventsText = "";
			// Each kept line is written back with a trailing \n, so later appends still start on a
			// new line.
			if (indexCutOff >= 0) {
				for (int i = indexCutOff; i < eventLines.length; i++) {
					// build back the string from the array, this updates the latest file content into file memory
					newlyRemoveEventsText = newlyRemoveEventsText + eventLines[i] + "\n"; // TODO: System.getProperty("line.separator")?
				}				
			}
			FileUtil.writeFileToInternalStorage(context, filename, newlyRemoveEventsText);
		}
		
		// Counts the lines kept. Five lines with the first newer event at index 2 give 5 - 2 = 3.
		// No newer event, or blank text that leaves the file untouched, gives 0.
		if (eventLines != null && indexCutOff != -1) {
    		numberOfRemainingRecords = eventLines.length - indexCutOff;
	    }
		return numberOfRemainingRecords;
	}
	
	private synchronized void clearEventsLog(String filename) {
		FileUtil.writeFileToInternalStorage(context, filename, "");
	}
	
	/**
	 * Returns null for null or blank input and when Jackson throws; the exception message goes to
	 * standard output.
	 */
	private Event deserializeEventString(String eventStr) {
		Event event = null;
		if (eventStr != null && !"".equalsIgnoreCase(eventStr.trim())) {
			try {
				event = JSON.DeserializeAsObject(eventStr, Event.class);
			}
			catch (JsonMappingException jme) {
				System.out.println(BaseEventFileLogger.class.getName() + ": deserializeEventString() | " + "JsonMappingException - " + jme.getMessage());
			}
			catch (JsonParseException jpe) {
				System.out.println(BaseEventFileLogger.class.getName() + ": deserializeEventString() | " + "JsonParseException - " + jpe.getMessage());
			}
			catch (IOException ie) {
				System.out.println(BaseEventFileLogger.class.getName() + ": deserializeEventString() | " + "IOException - " + ie.getMessage());
			}
		}
		return event;
	}
	
	/**
	 * Returns null for a null event or when Jackson throws, and prints the message to standard
	 * output.
	 */
	private String serializeEventObject(Event event) {
		String serializedEvent = null;

		if (event != null) {
			try {
				serializedEvent = JSON.SerializeAsString(event);
			} catch (JsonMappingException jme) {
				System.out.println(BaseEventFileLogger.class.getName() + ": serializeEventObject() | " + "JsonMappingException - " + jme.getMessage());
			} catch (JsonGenerationException jge) {
				System.out.println(BaseEventFileLogger.class.getName() + ": serializeEventObject() | " + "JsonGenerationException - " + jge.getMessage());
			} catch (IOException ie) {
				System.out.println(BaseEventFileLogger.class.getName() + ": serializeEventObject() | " + "IOException - " + ie.getMessage());
			}
		}
		return serializedEvent;
	}
	
	/**
	 * Null or whitespace-only text is ignored. Otherwise a trailing \n is added so the next append
	 * begins a new line.
	 */
	private void appendTextToFile(String filename, String serializedEventString) {
		if (serializedEventString != null && !"".equalsIgnoreCase(serializedEventString.trim())) {
			serializedEventString = serializedEventString + "\n"; // TODO: use System.getProperty("line.separator")
			FileUtil.appendStringToFile(context, filename, serializedEventString);
		}
	}
}
