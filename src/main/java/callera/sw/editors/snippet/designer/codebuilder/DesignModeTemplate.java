package callera.sw.editors.snippet.designer.codebuilder;

import java.io.IOException;
import java.util.HashMap;

import org.apache.log4j.Logger;

import callera.sw.editors.snippet.designer.Context;
import callera.sw.util.Loader;

/**
 * Design-mode code templates for actor and scene scripts. Each is a list of code elements whose
 * named placeholders are turned into special elements.
 */
public class DesignModeTemplate 
{
	private static final Logger log = Logger.getLogger(DesignModeTemplate.class);
	
	public static DesignModeTemplate actorScript;
	public static DesignModeTemplate sceneScript;
	
	public CodeElementList list;
	public Context[] classContext;
	
	static 
	{
		actorScript = loadTemplate("hx-design-actor.hx");
		sceneScript = loadTemplate("hx-design-scene.hx");
		
		// Both templates share this single array instance, so changing an entry affects both of
		// them.
		Context[] classContext = new Context[]
		{
			Context.getStaticImport("com.callera.behavior.Script"),
		    Context.getClass("com.callera.behavior.Script"),		    
		    Context.getHas("engine:com.callera.Engine"),
		};
		
		// Both templates must have loaded here. loadTemplate returns null on an IOException, and
		// this assignment would then throw during class initialisation.
		actorScript.classContext = classContext;
		sceneScript.classContext = classContext;
	}
	
	public static DesignModeTemplate loadTemplate(String resource)
	{
		try 
		{
			DesignModeTemplate template = new DesignModeTemplate();

			template.list = CodeBuilder.split(Loader.getResourceAsString("res/templates/design/" + resource));
			HashMap<String, Class<? extends CodeElement>> replaceSections = new HashMap<>();

			replaceSections.put("LIBRARYIMPORTS", LibraryImportsElement.class);
			replaceSections.put("CLASSNAME", ClassNameElement.class);
			replaceSections.put("CONTENTS", ContentsElement.class);
			replaceSections.put("NAMEMAP", NameMapElement.class);
			replaceSections.put("EVENTS", EventsElement.class);
			replaceSections.put("MESSAGES", MessagesElement.class);

			// Only the first placeholder found in a text element is replaced. The trailing text
			// inserted after it is stepped over and not scanned again in this pass.
			for(int i = 0; i < template.list.size(); i++)
			{
				CodeElement e = template.list.get(i);
				// Special elements are already resolved; every other element is treated as a
				// TextElement.
				if(e instanceof SpecialCodeElement)
				{
					continue;
				}
				String code = ((TextElement) e).getCode();
				// replace the first placeholder found in this text with its special element
				for (String sectionText : replaceSections.keySet())
				{
					if(!code.contains(sectionText))
					{
						continue;
					}

					template.list.remove(i);
					// A limit of -1 keeps empty edge parts, so a placeholder at either end still
					// gives two entries. For example, "class CLASSNAME extends" gives "class " and
					// " extends".
					String[] parts = code.split(sectionText,-1);
					if (!parts[0].isEmpty())
					{
						template.list.add(i++, new TextElement(parts[0]));
					}

					try
					{
						// Removing the entry means each placeholder becomes a special element at
						// most once per template. The map is rebuilt on every call.
						template.list.add(i++, replaceSections.remove(sectionText).newInstance());
					}
					catch(InstantiationException e1)
					{
						e1.printStackTrace();
					}
					catch (IllegalAccessException e1)
					{
						e1.printStackTrace();
					}

					if (!parts[1].isEmpty())
					{
						template.list.add(i++, new TextElement(parts[1]));
					}
					// i is past the inserted parts; the loop's i++ must not skip the next element.
					i--;
					break;
				}
			}

			return template;
		}
		catch(IOException e)
		{
			log.error(e.getMessage(), e);
			return null;
		}
	}
}
