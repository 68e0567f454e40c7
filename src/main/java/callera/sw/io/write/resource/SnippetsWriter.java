/*
 * Saves a game's snippet list twice, as an XML list and as a binary MBS list, and also saves the
 * source of each snippet whose editor is open. write() first makes open snippet, scene and actor
 * editors save, then builds one element per entry of the game's snippet list through writeSnippet
 * and writeVariables. It then writes list.xml and copies open editors' sources to disk with
 * copyOpenedSnippetsToDisk. Finally it fills an MbsList with the same data through the MBS
 * overloads. getSourceLocation and getSourceAsStream map a class name to a .design, .hx or .as
 * path, and convert generates cached source for design-mode snippets.
 */
package callera.sw.io.write.resource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import mbs.io.MbsList;
import mbs.io.MbsWriter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.core.engine.actor.IActorType;
import callera.core.engine.snippet.BehaviorEvent;
import callera.core.engine.snippet.ISnippet;
import callera.core.engine.snippet.IVariable;
import callera.core.engine.snippet.SnippetInstance;
import callera.core.lib.Game;
import callera.core.lib.io.IOHelper;
import callera.core.lib.io.read.ActorTypeReader;
import callera.core.lib.scene.SceneModel;
import callera.sw.SW;
import callera.sw.app.doc.AbstractEditorComponent;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.app.issues.Issue;
import callera.sw.editors.actor.ActorEditor;
import callera.sw.editors.actor.ActorTab;
import callera.sw.editors.scene.SceneEditor;
import callera.sw.editors.scene.SceneTab;
import callera.sw.editors.snippet.SnippetDesignEditor;
import callera.sw.editors.snippet.SnippetDesignTab;
import callera.sw.editors.snippet.code.SnippetCodeEditor;
import callera.sw.editors.snippet.code.SnippetCodeTab;
import callera.sw.editors.snippet.designer.AttributeType;
import callera.sw.editors.snippet.designer.Definition;
import callera.sw.editors.snippet.designer.codebuilder.CodeBuilder;
import callera.sw.editors.snippet.designer.codebuilder.DesignModeCodeBuilder;
import callera.sw.editors.snippet.designer.codebuilder.XMLCodeBuilder;
import callera.sw.io.mbs.Typedefs;
import callera.sw.io.mbs.snippet.MbsAttributeDef;
import callera.sw.io.mbs.snippet.MbsBlock;
import callera.sw.io.mbs.snippet.MbsEvent;
import callera.sw.io.mbs.snippet.MbsSnippetDef;
import callera.sw.loc.LanguagePack;
import callera.sw.util.FileHelper;
import callera.sw.util.Locations;
import callera.sw.util.dg.MessageDialogWithTextArea;

/**
 * Writes a game's snippets to list.xml and list.mbs.
 */
public final class SnippetsWriter {
    /**
     * Only static members are used, so the class is never instantiated.
     */
    private SnippetsWriter () {}

    private static final Logger log = Logger.getLogger(SnippetsWriter.class);
    /**
     * Supplies the localized progress text shown by convert.
     */
    private static final LanguagePack lang = LanguagePack.get();
    /**
     * Shared static state: copyOpenedSnippetsToDisk resets it to 0 and convert reports it in its
     * progress message, so the two must not run interleaved on different threads.
     */
    public static int counter;

    /**
     * @return false when list.xml or a source could not be written
     */
    public static boolean write(Set<CalleraDoc> toSave, Game game) {
        // The existing snippets list is backed up before either list file is rewritten.
        FileHelper.createBackup(Locations.getGamePath(game) + Locations.SNIPPETS_LIST);
        boolean written;

        // Only the XML and source phases are inside this try; an IOException here sets written to
        // false, but the MBS list below is still written.
        try {
            //Create a new empty XML document which we will populate.
            Document document = FileHelper.newDocument();
            Element root = document.createElement("pack");

            //Save open editors first so their snippet data is current.
            for (CalleraDoc d : toSave) {
                // Open editors are saved first so the snippet objects serialized below reflect
                // their state; for scenes and actors only their event snippet is saved, and the
                // casts require the open component to be a SceneTab or ActorTab.
                if (d.getResource() instanceof ISnippet && d.isOpen()) {
                    d.getResourceEditor().getEditorComponent().save(false);
                } else if (d.getResource() instanceof SceneModel && d.isOpen()) {
                    ((SceneTab) d.getResourceEditor().getEditorComponent()).saveSnippet();
                } else if (d.getResource() instanceof IActorType && d.isOpen()) {
                    ((ActorTab) d.getResourceEditor().getEditorComponent()).saveSnippet();
                }
            }

            // One child element per key of the snippet list; sub is false, so the null child is
            // never touched.
            for (Integer i : game.getSnippetList().keySet()) {
                root.appendChild(SnippetsWriter.writeSnippet(i, game, document, false, null));
            }

            //Add the root element to the document object and write to file.
            document.appendChild(root);
            File loc = new File(Locations.getGamePath(game, "snippets") + "list.xml");
            // After list.xml is written, the result of the source copy becomes the return value.
            FileHelper.writeXMLToFile(document, loc);

            //Final pass: Source Code
            written = SnippetsWriter.copyOpenedSnippetsToDisk(game, toSave);
        } catch (IOException e) {
            // The stack trace is logged and the failure is reported through the return value
            // rather than thrown.
            log.error(e.getMessage(), e);
            written = false;
        }

        //Part II - Write the list.mbs of snippets.
        MbsWriter writer = new MbsWriter(Typedefs.instance, false);
        // The list is sized below from the snippet count, and the loop asks for exactly one object
        // per key, so every allocated slot is filled.
        MbsList<MbsSnippetDef> snippets = MbsSnippetDef.new_MbsSnippetDef_list(writer);
        snippets.allocateNew(game.getSnippetList().size());
        for (Integer i : game.getSnippetList().keySet()) {
            writeSnippet(snippets.getNextObject(), i, game, false, null);
        }

        // The list must be the writer's root and prepared for output before writeToFile is called.
        writer.setRoot(snippets);
        writer.prepareForOutput();

        //Write MBS to file system
        File out = new File(Locations.getGamePath(game, Locations.MBS, "snippets") + "list.mbs");
        // Creates the mbs snippets directory if it is missing, so the write has a parent folder.
        out.getParentFile().mkdirs();
        writer.writeToFile(out);

        // Only the XML and source phases affect this value; the MBS phase never changes it.
        return written;
    }

    //if sub is set, the snippet of the given child instance is written instead
    public static Element writeSnippet(int i, Game game, Document document, boolean sub, SnippetInstance child) {
        // When sub is true, index i is still looked up but the snippet is replaced by child's, so
        // child must be non-null in that case.
        Element snippet = document.createElement("snippet");
        ISnippet s = game.getSnippetList().get(i);
        if (sub) s = child.getSnippet();

        snippet.setAttribute("type", s.getType().name().toLowerCase(Locale.ENGLISH));
        snippet.setAttribute("id", String.valueOf(s.getID()));
        snippet.setAttribute("name", s.getName());
        snippet.setAttribute("desc", s.getDescription());
        // Class names starting with "code." are rewritten on the snippet itself, so "code.Foo"
        // becomes "scripts.Foo" and later path lookups see the new name.
        if(s.getClassname().startsWith("code."))
            s.setClassname("scripts." + s.getClassname().substring("code.".length()));
        snippet.setAttribute("package", s.getPackageName());
        snippet.setAttribute("class", s.getClassname());
        // "class" and "classname" carry the same value.
        snippet.setAttribute("classname", s.getClassname());
        snippet.setAttribute("shared", String.valueOf(s.isShared()));

        snippet.setAttribute("oid", String.valueOf(s.getOnlineID()));

        // Non-drawable snippets get a draw order of "0" instead of their own value.
        if (s.isDrawable())
            snippet.setAttribute("drawOrder", String.valueOf(s.getDrawOrder()));

        else
            snippet.setAttribute("drawOrder", "0");

        // The description is written under both "desc" and "description".
        snippet.setAttribute("description", s.getDescription());

        // sceneid and actorid are written only for attached scene or actor events; otherwise the
        // attribute is absent.
        if (s.isAttachedSceneEvent())
            snippet.setAttribute("sceneid", String.valueOf(s.getSceneID()));

        if (s.isAttachedActorEvent())
            snippet.setAttribute("actorid", String.valueOf(s.getActorID()));

        snippet.setAttribute("attachedevent", String.valueOf(s.isAttachedEvent()));
        snippet.setAttribute("design", String.valueOf(s.isDesignMode()));

        writeVariables(s, document, snippet);

        // Receivers go under "blocks" and events under "events"; both are appended after the
        // variable elements.
        Element customBlocks = document.createElement("blocks");
        Element c;
        Element events = document.createElement("events");
        for (Definition d : s.getCustomReceivers().values()) {
            // A tag starting with "receiver" gives a "receiver" element; any other tag gives
            // "ureceiver".
            c = d.tag.startsWith("receiver") ? document.createElement("receiver") : document.createElement("ureceiver");
            c.setAttribute("id", String.valueOf(d.ID));
            c.setAttribute("blockID", String.valueOf(d.customBlockID));
            customBlocks.appendChild(c);
        }
        for (BehaviorEvent e: s.getEvents().values()) {
            Element event = document.createElement("event");
            event.setAttribute("id", String.valueOf(e.getID()));
            event.setAttribute("order", String.valueOf(e.getOrder()));
            event.setAttribute("name", e.getName());
            event.setAttribute("displayName", e.getDisplayName());
            event.setAttribute("repeats", String.valueOf(e.isRepeats()));
            event.setAttribute("enabled", String.valueOf(e.isEnabled()));
            events.appendChild(event);
        }

        snippet.appendChild(customBlocks);
        snippet.appendChild(events);

        return snippet;
    }

    /**
     * Fills one MBS snippet with the same fields as the XML form, except that the shared flag,
     * online ID and the duplicate description are not written.
     */
    public static void writeSnippet(MbsSnippetDef snippetDef, int i, Game game, boolean sub, SnippetInstance child) {
        ISnippet s = game.getSnippetList().get(i);
        if (sub) s = child.getSnippet();

        snippetDef.setType(s.getType().name().toLowerCase(Locale.ENGLISH));
        snippetDef.setId(s.getID());
        snippetDef.setName(s.getName());
        snippetDef.setDescription(s.getDescription());
        // This performs the same "code." to "scripts." rename, so whichever writer runs first
        // changes the model.
        if(s.getClassname().startsWith("code."))
            s.setClassname("scripts." + s.getClassname().substring("code.".length()));
        snippetDef.setPackageName(s.getPackageName());
        snippetDef.setClassname(s.getClassname());

        if (s.isDrawable())
            snippetDef.setDrawOrder(s.getDrawOrder());
        else
            snippetDef.setDrawOrder(0);

        // Scene and actor IDs are left unset unless the snippet is attached to that kind of event.
        if (s.isAttachedSceneEvent())
            snippetDef.setSceneID(s.getSceneID());

        if (s.isAttachedActorEvent())
            snippetDef.setActorID(s.getActorID());

        snippetDef.setAttachedEvent(s.isAttachedEvent());
        snippetDef.setDesign(s.isDesignMode());

        writeVariables(s, snippetDef);

        // Each list is created with the exact size of its source map, so each getNextObject call
        // in the loops has a slot.
        MbsList<MbsBlock> blockList = snippetDef.createBlocks(s.getCustomReceivers().size());
        for (Definition d : s.getCustomReceivers().values()) {
            MbsBlock block = blockList.getNextObject();
            if(d.tag.startsWith("receiver"))
                block.setType("receiver");
            else
                block.setType("ureceiver");
            block.setId(d.ID);
            block.setBlockID(d.customBlockID);
        }

        MbsList<MbsEvent> eventList = snippetDef.createEvents(s.getEvents().size());
        for (BehaviorEvent e: s.getEvents().values()) {
            MbsEvent event = eventList.getNextObject();
            event.setId(e.getID());
            event.setOrder(e.getOrder());
            event.setName(e.getName());
            event.setDisplayName(e.getDisplayName());
            event.setRepeats(e.isRepeats());
            event.setEnabled(e.isEnabled());
        }
    }

    /**
     * Each variable becomes an element named by its type's tag and is appended directly to the
     * given parent.
     */
    public static void writeVariables(ISnippet s, Document doc, Element e) {
        IVariable v;
        for (Integer varID : s.getVariables().keySet()) {
            v = s.getVariables().get(varID);

            Element var = doc.createElement(v.getType().getTag());
            var.setAttribute("id", String.valueOf(v.getID()));
            var.setAttribute("order", String.valueOf(v.getOrder()));
            var.setAttribute("name", v.getName());
            var.setAttribute("fullname", v.getDisplayName());
            var.setAttribute("desc", v.getDescription());
            var.setAttribute("dropdown", v.getDropdownData());

            // For lists, both default attributes hold the literal "list" and the items become
            // child elements; the cast requires the real value to be an ArrayList of ListElement.
            if (v.getType() == AttributeType.LIST) {
                var.setAttribute("default", "list");
                var.setAttribute("defaultValue", "list");
                ArrayList<ActorTypeReader.ListElement> arr = (ArrayList<ActorTypeReader.ListElement>) v.getRealValue();

                // This local counter shadows the static field and numbers the children from zero,
                // so three items get order 0, 1 and 2.
                int counter = 0;
                for (ActorTypeReader.ListElement le : arr) {
                    Element listChild = doc.createElement(le.type.getTag());
                    listChild.setAttribute("order", String.valueOf(counter));
                    listChild.setAttribute("value", le.value.toString());
                    var.appendChild(listChild);
                    counter++;
                }
            } else if (v.getType() == AttributeType.MAP) {
                // For maps, "value" and "defaultValue" hold the literal "map", and each child
                // carries its key and a zero-based order.
                var.setAttribute("value", "map");
                var.setAttribute("defaultValue", "map");

                ArrayList<ActorTypeReader.MapElement> arr = (ArrayList<ActorTypeReader.MapElement>) v.getRealValue();
                int counter = 0;
                for (ActorTypeReader.MapElement le : arr) {
                    Element listChild = doc.createElement(le.type.getTag());
                    listChild.setAttribute("order", String.valueOf(counter));
                    listChild.setAttribute("key", le.key);
                    listChild.setAttribute("value", le.value.toString());
                    var.appendChild(listChild);
                    counter++;
                }
            } else {
                // Scalar types store the value string in both "default" and "defaultValue".
                var.setAttribute("default", v.getValue());
                var.setAttribute("defaultValue", v.getValue());
            }

            var.setAttribute("hidden", String.valueOf(v.isHidden()));

            e.appendChild(var);
        }
    }

    public static void writeVariables(ISnippet s, MbsSnippetDef snippetDef) {
        IVariable v;
        // One attribute slot is allocated per variable, matching the one getNextObject call per
        // key.
        MbsList<MbsAttributeDef> attrs = snippetDef.createAttributes(s.getVariables().size());
        for (Integer varID : s.getVariables().keySet()) {
            v = s.getVariables().get(varID);
            MbsAttributeDef attr = attrs.getNextObject();
            attr.setType(v.getType().getTag());
            attr.setId(v.getID());
            attr.setOrder(v.getOrder());
            attr.setName(v.getName());
            attr.setFullname(v.getDisplayName());
            attr.setDescription(v.getDescription());
            attr.setDropdown(v.getDropdownData());

            // The default value object is built by AttributeValues.createObject from attr.getMbs()
            // and the variable.
            attr.setDefaultValue(AttributeValues.createObject(attr.getMbs(), v));

            attr.setHidden(v.isHidden());
        }
    }

    //Pass through opened files and write to Hx; false when a source could not be written
    public static boolean copyOpenedSnippetsToDisk(Game game, Set<CalleraDoc> toSave) {
        // Starts true and turns false on any failed write; the loop still goes on to the remaining
        // documents.
        boolean written = true;
        SnippetsWriter.counter = 0;
        for (CalleraDoc d : toSave) {
            // Only snippet, scene and actor documents carry snippet source.
            if(!(d.getResource() instanceof ISnippet) && !(d.getResource() instanceof SceneModel) && !(d.getResource() instanceof IActorType)) {
                continue;
            }

            ISnippet snip;
            if(d.getResource() instanceof ISnippet) {
                snip = (ISnippet) d.getResource();
            } else if(d.getResource() instanceof SceneModel) {
                SceneModel sm = (SceneModel) d.getResource();
                // Scenes and actors are mapped to their event snippet by ID through
                // Game.getGame(), not through the game parameter.
                snip = Game.getGame().getSnippetList().get(sm.getEventSnippetID());
            } else {
                IActorType a = (IActorType) d.getResource();
                snip = Game.getGame().getSnippetList().get(a.getEventSnippetID());
            }

            // New documents are preloaded into the workspace and marked as written before their
            // source is copied.
            if(d.isNew()) {
                SW.get().getWorkspace().preloadSnippet(d, snip);
                d.writtenToDisk();
            }

            String snippetLoc = getSourceLocation(game, snip);
            String source = "";

            //Retrieve the most recent source for files
            if(SW.get().getWorkspace().isResourceOpen(d.getResource())) {
                log.debug("Copy from opened to disk: " + snip.getName());
                // The editor type selects which tab supplies the source; if none matches, source
                // stays empty.
                if(d.getResourceEditor() instanceof SnippetCodeEditor) {
                    SnippetCodeEditor editor = (SnippetCodeEditor) d.getResourceEditor();
                    SnippetCodeTab tab = (SnippetCodeTab) editor.getEditorComponent();
                    source = tab.getSource();
                } else if(d.getResourceEditor() instanceof SnippetDesignEditor) {
                    SnippetDesignEditor editor = (SnippetDesignEditor) d.getResourceEditor();
                    SnippetDesignTab tab = (SnippetDesignTab) editor.getEditorComponent();
                    source = tab.getSource();
                //Scene
                } else if(d.getResourceEditor() instanceof SceneEditor) {
                    SceneEditor editor = (SceneEditor) d.getResourceEditor();
                    SceneTab tab = (SceneTab) editor.getEditorComponent();
                    source = tab.getSource();
                //Actor
                } else if(d.getResourceEditor() instanceof ActorEditor) {
                    ActorEditor editor = (ActorEditor) d.getResourceEditor();
                    ActorTab tab = (ActorTab) editor.getEditorComponent();
                    source = tab.getSource();
                }

                String classname = "";
                // Arbitrary snippets keep package and class, so "a.b" and "Foo" give "a.b.Foo";
                // others drop the "scripts." prefix, so "scripts.Foo" gives "Foo".
                if(snip.isArbitrary())
                    classname = snip.getPackageName() + "." + snip.getClassname();
                else
                    classname = snip.getClassname().substring("scripts.".length());

                String sourceLoc = Locations.getGamePath(game, ".cache", "behavior-hx") + classname + ".hx";
                File cache = new File(sourceLoc);
                // The cached .hx file for this class under .cache/behavior-hx is deleted, and the
                // document is marked clean.
                FileHelper.delete(cache);
                d.markAsClean();
            } else {
                // With no editor open, the source on disk is the latest; an empty one would replace it.
                continue;
            }

            // The target path comes from getSourceLocation, so a design-mode snippet's source goes
            // to its .design file.
            log.debug("Copied to: " + snippetLoc);
            try {
                FileHelper.writeStringToFile(snippetLoc, source);
            } catch (IOException e) {
                log.error(e.getMessage(), e);
                written = false;
            }
        }
        return written;
    }

    /**
     * Only design-mode snippets produce output; for others the method only updates progress.
     */
    public static void convert(ISnippet s, int total) {
        try {
            if (s.isDesignMode()) {
                String hxCache = Locations.getGamePath(Game.getGame(), ".cache", "behavior-hx");
                new File(hxCache).mkdirs();
                // The ".hx" cache path is built by stripping "scripts.", so "scripts.Foo" becomes
                // Foo.hx in the cache directory.
                String loc = hxCache + s.getClassname().substring("scripts.".length()) + ".hx";

                long start = System.currentTimeMillis();

                //If this snippet has an open editor
                if(SW.get().getWorkspace().isResourceOpen(s)) {
                    // If the snippet is open, its design area is verified before code is
                    // generated.
                    AbstractEditorComponent tab = SW.get().getWorkspace().getDocumentForResource(s).getResourceEditor().getEditorComponent();
                    if (tab instanceof SnippetDesignTab) {
                        ((SnippetDesignTab) tab).getSnippetDesigner().getEditArea().verify();
                    //Scene
                    } else if (tab instanceof SceneTab) {
                        ((SceneTab) tab).getSnippetDesigner().getEditArea().verify();
                    //Actor
                    } else if (tab instanceof ActorTab) {
                        ((ActorTab) tab).getSnippetDesigner().getEditArea().verify();
                    }
                }

                // XMLCodeBuilder is tried first; if it reports failure, DesignModeCodeBuilder
                // replaces it and builds again.
                CodeBuilder builder = new XMLCodeBuilder();
                String source = builder.writeToString(s);
                if (!builder.wasSuccess()) {
                    builder = new DesignModeCodeBuilder();
                    source = builder.writeToString(s);
                }

                // When issues are found, each issue's fix is applied and the same builder
                // regenerates the source from the corrected snippet.
                if (!builder.issues.list.isEmpty()) {
                    log.warn("Found some errors in generated code for " + s.getNiceName() + ". Automatically correcting them.");
                    for (Issue issue : builder.issues.list) {
                        log.warn("- " + issue.getInfoText());
                        issue.applyFix();
                    }
                    //rebuild source, builder instance exists
                    source = builder.writeToString(s);
                }

                // Each backslash-u pair is replaced by "~x" before the file is written.
                source = source.replace("\\u", "~x"); //escape unicode escape sequences
                FileHelper.writeStringToFile(loc, source);
                // The builder's issues are added to the game's issues under the key "snippet-"
                // plus the ID and the category "codebuilder".
                Game.getGame().getIssues().get("snippet-" + s.getID(), "codebuilder").addAll(builder.issues.list);

                log.debug("Writing Design Snippet to " + loc + ". Took " + (System.currentTimeMillis() - start) + " ms.");
            }
        } catch (IOException e) {
            // A write failure is only logged, and the progress update below still runs.
            log.error(e.getMessage(), e);
        }

        // Progress is shown only when more than one snippet is being converted.
        if(total > 1) SW.get().getApp().getTaskManager().showProgress(String.format(lang.get("test.game.progress1"),
                    SnippetsWriter.counter, total + 4));
    }

    public static String writeSourceToString(ISnippet s) throws IOException {
        // try-with-resources closes the stream after the text is decoded as UTF-8.
        try (InputStream is = SnippetsWriter.getSourceAsStream(s)) {
            return IOUtils.toString(is, "UTF-8");
        }
    }

    /**
     * Design-mode snippets return their .design resource directly; otherwise a missing .hx file
     * triggers a copy from the .as file before the .hx resource is opened.
     */
    public static InputStream getSourceAsStream(ISnippet s) throws IOException {
        String className = s.getClassname();
        int prefixLength = "scripts.".length();
        if (s.isDesignMode()) {
            return IOHelper.getResourceAsStream("snippets/" + className.substring(prefixLength) + ".design");
        }

        if(!(new File(getSourceLocation(Game.getGame(), s)).exists())) {
            try {
                log.debug("Converting AS to HX: " + getSourceLocation(Game.getGame(), s, true));
                // The .as file is only copied to the .hx path, not translated, and a warning
                // dialog about porting is created; if the copy fails, the error is logged and the
                // method still opens the .hx resource.
                FileUtils.copyFile(new File(getSourceLocation(Game.getGame(), s, true)), new File(getSourceLocation(Game.getGame(), s)));
                new MessageDialogWithTextArea("", "Warning: Port this Code Behavior",
                        "Starting with 3.0, Callera uses the Haxe language, rather than ActionScript 3. Port this behavior before using. " +
                                "Consult Stencylpedia for a rundown of the differences and a sample template.",
                        "http://help.example/help/view/haxe/");
            } catch (IOException e) {
                log.error(e.getMessage(), e);
            }
        }

        // Arbitrary snippets are read from code/ under their full class name, and others from
        // snippets/ with the prefix stripped.
        if(s.isArbitrary())
            return IOHelper.getResourceAsStream("code/" + className + ".hx");
        // Default to std snippet directory
        return IOHelper.getResourceAsStream("snippets/" + className.substring(prefixLength) + ".hx");
    }

    public static String getSourceLocation(Game game, ISnippet s) {
        // Delegates with forceOld false, so the .hx extension is used.
        return getSourceLocation(game, s, false);
    }

    /**
     * Design mode always gives a .design path; otherwise forceOld picks ".as" over ".hx". For
     * example, "scripts.Foo" maps to snippets/Foo.hx, and an arbitrary "a.Bar" maps to
     * code/a.Bar.hx.
     */
    public static String getSourceLocation(Game game, ISnippet s, boolean forceOld) {
        String className = s.getClassname();
        String gameDir = Locations.getGameLocation(game);
        // The first eight characters, the length of "scripts.", are dropped from non-arbitrary
        // class names whatever prefix they actually have.
        int prefixLength = "scripts.".length();
        if (s.isDesignMode()) {
            return Locations.getPath(gameDir, "snippets") + className.substring(prefixLength) + ".design";
        }

        String ext = forceOld ? ".as" : ".hx";

        if(s.isArbitrary())
            return Locations.getPath(gameDir, "code") + className + ext;
        // Default to std snippet directory
        return Locations.getPath(gameDir, "snippets") + className.substring(prefixLength) + ext;
    }
}
