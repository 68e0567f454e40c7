package callera.sw.editors.snippet.designer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

import callera.sw.util.FileHelper;
import callera.sw.util.Loader;
import callera.sw.util.Locations;

/**
 * Holds and manages a set of event lists used for various purposes
 */
public class EventListingRegister
{
	private static final Logger log = Logger.getLogger(EventListingRegister.class);
	
	/**
	 * Maps a string indicating the source of an EventsNode list to the list itself.
	 * Lists are registered/unregistered via {@link #registerList} and {@link #unregisterList}, respectively.
	 */
	private HashMap<String, EventTree.EventsNode> eventLists = new HashMap<>();
	
	/**
	 * Created up front so getCalleraBehaviorEvents never returns null; if neither events file can
	 * be read it stays empty and is never registered.
	 */
	private EventTree.EventsNode calleraBehaviorEvents = new EventTree.EventsNode();
	
	public EventListingRegister()
	{
		Element root = null;
		
		// Prefer the events file at the base events location if it exists
		if(new File(Locations.getBaseEventsLocation()).exists())
		{
			try
			{
				root = FileHelper.readXMLFromFile(Locations.getBaseEventsLocation()).getDocumentElement();
			}
			catch(IOException e)
			{
				log.error(e.getMessage(), e);
			}
		}
		// fall back to the file embedded in the distribution
		else
		{
			try(InputStream is = Loader.getResourceAsStream("res/snippet/events.xml"))
			{
				root = FileHelper.readXMLFromStream(is).getDocumentElement();
			}
			catch (IOException e)
			{
				log.error(e.getMessage(), e);
			}
		}
		
		// root stays null when reading or parsing failed, and the register then starts with no
		// lists at all.
		if(root != null)
		{
			calleraBehaviorEvents.readFromXML(root);
			registerList("callera-behavior-events", calleraBehaviorEvents);
		}
	}
	
	/**
	 * Unregister the list specified by the given source
	 */
	public void unregisterList(String source)
	{
		eventLists.remove(source);
	}
	
	/**
	 * Register the list specified by the given source
	 */
	public void registerList(String source, EventTree.EventsNode list)
	{
		// Registering under a source that is already in use replaces the earlier list.
		if(eventLists.containsKey(source))
		{
			unregisterList(source);
		}
		
		eventLists.put(source, list);
	}
	
	/**
	 * Method that returns a registered list specified by the given source
	 */
	public EventTree.EventsNode getList(String source)
	{
		// Returns null for a source that was never registered or has been unregistered.
		return eventLists.get(source);
	}
	
	/**
	 * Unregisters all lists.
	 */
	public void unregisterAllLists()
	{
		// This also drops the base behavior list from the map, but getCalleraBehaviorEvents still
		// returns it.
		eventLists.clear();
	}
	
	/**
	 * Method that returns the list of base behavior events, parsed either from
	 * the base events location or from <code>res/snippet/events.xml</code>.
	 */
	public EventTree.EventsNode getCalleraBehaviorEvents()
	{
		return calleraBehaviorEvents;
	}
}
