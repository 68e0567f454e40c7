/*
 * Builds font resources from XML elements and writes them back as attributes. read parses the
 * element's attributes, loads the font text from a ".fnt" resource named by the reference ID, and
 * passes both to an EditableFont. For prerendered fonts it also keeps that text as the font's XML
 * and loads a PNG image from the font's resource location. getTag and accepts pair the "font" tag
 * with EditableFont, and write sets the attributes read parses, leaving out desc.
 */
package callera.sw.io.read;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;

import callera.core.api.Reference;
import callera.core.lib.Game;
import callera.core.lib.Resource;
import callera.core.lib.io.AbstractReader;
import callera.core.lib.io.IOHelper;
import callera.sw.data.EditableFont;
import callera.sw.util.Locations;
import callera.sw.util.Util;
import callera.sw.util.gfx.ImageUtil;

public final class FontReader extends AbstractReader 
{
    private static final Logger log = Logger.getLogger(FontReader.class);
    
    @Override
    public boolean accepts(String type)
    {
        return type.equals("font");
    }
    
    @Override
    public Resource read(Reference r, String type, String name, Element e, HashMap<Integer, Integer> map)
    {
        String desc = e.getAttribute("desc");
        boolean isPrerendered = Boolean.parseBoolean(e.getAttribute("prerendered"));

        // Stays empty if reading the stream throws IOException, so a font is still built, just
        // with no text.
        String text = ""; 
        try (InputStream is = IOHelper.getResourceAsStream("resources/" + r.getID() + ".fnt"))
        {
            text = IOUtils.toString(is, "UTF-8");	
        }	
        catch(IOException ex)
        {
            log.error(ex.getMessage(), ex);
        }
        
        boolean shared = Boolean.parseBoolean(e.getAttribute("shared"));
        // -1 is the fallback handed to Util.parseInt for the online ID; the atlas ID falls back to
        // 0.
        int onlineID = Util.parseInt(e.getAttribute("oid"), -1);
        int atlasID = Util.parseInt(e.getAttribute("atlasID"), 0);
        // An ID with no atlas in the current game is reset to 0.
        if(Game.getGame().getAtlas(atlasID) == null)
        {
            log.warn("Atlas ID " + atlasID + " not found. Setting to 0.");
            atlasID = 0;
        }
        // Also clamps negative IDs, so an existing atlas under, say, -3 still ends up as 0.
        if(atlasID <= 0)
        {
            atlasID = 0;
        }
        
        String alphabet = e.getAttribute("alphabet");
        String offsets = e.getAttribute("offsets");
        int height = Util.parseInt(e.getAttribute("height"), 0);
        int rowHeight = Util.parseInt(e.getAttribute("rowHeight"), 0);
        boolean readable = Util.parseBool(e.getAttribute("readable"), false);
        
        EditableFont font = new EditableFont(text, name, desc, shared, onlineID, atlasID, r);
        
        font.setAlphabet(alphabet);
        font.setOffsets(offsets);
        font.setHeight(height);
        font.setRowHeight(rowHeight);
        font.setPrerendered(isPrerendered);
        font.setReadable(readable);
        
        // If reading the PNG throws IOException, the error is logged and the font is returned
        // without its image.
        if(font.isPrerendered())
        {
            font.setXML(text);

            File f = new File(Locations.getResourceLocation(Game.getGame(), font, ".png", false, false));
            
            try 
            {
                font.setImage(ImageUtil.readRasterImage(f));	
            } 
            catch (IOException ex) 
            {
                log.error(ex.getMessage(), ex);
            }
        }
        
        return font;
    }

    @Override
    public String getTag(Resource r)
    {
        // Returning null for any other resource type means this writer claims only EditableFont.
        return r instanceof EditableFont ? "font" : null;
    }

    @Override
    public void write(Resource r, Element e)
    {
        // The cast relies on getTag having matched only EditableFont.
        EditableFont font = (EditableFont) r;
        e.setAttribute("prerendered", String.valueOf(font.isPrerendered()));
        e.setAttribute("shared", String.valueOf(font.isShared()));
        e.setAttribute("oid", String.valueOf(font.getOnlineID()));
        e.setAttribute("atlasID", String.valueOf(font.getAtlasID()));
        e.setAttribute("alphabet", font.getAlphabet());
        e.setAttribute("offsets", font.getOffsets());
        e.setAttribute("height", String.valueOf(font.getHeight()));
        e.setAttribute("rowHeight", String.valueOf(font.getRowHeight()));
        e.setAttribute("readable", String.valueOf(font.isReadable()));
    }
}
