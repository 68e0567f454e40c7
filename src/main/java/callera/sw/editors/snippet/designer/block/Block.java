/*
 * Builds a block component from its definition by splitting the spec with Definition.SLOT: the
 * text between slots becomes labels, and each slot becomes a text field prefilled with its default
 * and stored under the slot's name. A wrapper also gets a child group and two plain panels in its
 * colour, which the edit area sizes and places as its brace and bottom cap. The mouse listener
 * calls the edit area's pickUp only when the block's parent is an EditArea, so blocks that are not
 * in the edit area are never picked up this way. parentGroup is set by Group.add and read by the
 * edit area when a block is picked up or dropped.
 */
package callera.sw.editors.snippet.designer.block;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

import callera.sw.SW;
import callera.sw.editors.snippet.designer.Definition;
import callera.sw.editors.snippet.designer.EditArea;
import callera.sw.editors.snippet.designer.dnd.BlockDragManager;
import callera.sw.lnf.Theme;

/**
 * A block drawn from its definition: the spec's text with a text field for each slot. A wrapper
 * also has a brace, a bottom cap and a group inside; the edit area places them.
 */
@SuppressWarnings("serial")
public class Block extends JPanel
{
	/**
	 * Background that verify gives to an empty field.
	 */
	private static final Color EMPTY_FIELD = new Color(0xE8A0A0);

	private final Definition definition;
	private final LinkedHashMap<String, JTextField> fields = new LinkedHashMap<String, JTextField>();
	private final Group childGroup;
	private final JPanel brace;
	private final JPanel bottomCap;
	/**
	 * Package-private so that Group.add can set it; it stays null until the block is added to a
	 * group, and blockDropped uses that null to put a new palette block into a group of its own.
	 */
	Group parentGroup;

	public Block(Definition definition)
	{
		super(new FlowLayout(FlowLayout.LEFT, 4, 3));
		this.definition = definition;
		setBackground(definition.color);
		setBorder(BorderFactory.createLineBorder(definition.color.darker()));
		// For "move by {dx:0} , {dy:0}" this gives a label "move by", field dx with "0", a label
		// ",", field dy with "0", and the empty rest adds no label.
		Matcher m = Definition.SLOT.matcher(definition.spec);
		int end = 0;
		while (m.find())
		{
			addLabel(definition.spec.substring(end, m.start()));
			// The field is five columns wide; a slot with no ":default" starts empty, so verify
			// marks it until it is filled in.
			JTextField field = new JTextField(m.group(2) == null ? "" : m.group(2), 5);
			field.setFont(SW.get().getFonts().getBlockFieldFont());
			fields.put(m.group(1), field);
			add(field);
			end = m.end();
		}
		addLabel(definition.spec.substring(end));
		// These must come after definition is set, because isWrapper reads its kind; non-wrappers
		// have null here and callers check isWrapper first.
		childGroup = isWrapper() ? new Group() : null;
		brace = isWrapper() ? part() : null;
		bottomCap = isWrapper() ? part() : null;

		MouseAdapter drag = new MouseAdapter()
		{
			private Point pressed;

			@Override
			public void mousePressed(MouseEvent e)
			{
				pressed = e.getPoint();
			}

			@Override
			public void mouseDragged(MouseEvent e)
			{
				// The check for isDragging stops a second drag from starting while one is running,
				// and clearing pressed means one press yields at most one pickUp.
				if (pressed != null && getParent() instanceof EditArea && BlockDragManager.shouldBeginDrag(e) && !BlockDragManager.get().isDragging())
				{
					((EditArea) getParent()).pickUp(Block.this, pressed);
					pressed = null;
				}
			}
		};
		addMouseListener(drag);
		addMouseMotionListener(drag);
		// The block has its preferred size even before the edit area's layout sets its bounds.
		setSize(getPreferredSize());
	}

	private void addLabel(String text)
	{
		// Pieces that are only whitespace, such as the text between two adjacent slots, add no
		// label; the others are trimmed.
		if (!text.isBlank())
		{
			JLabel l = new JLabel(text.trim());
			l.setForeground(Theme.TEXT_COLOR);
			l.setFont(SW.get().getFonts().getBlockFont());
			add(l);
		}
	}

	private JPanel part()
	{
		JPanel p = new JPanel();
		p.setBackground(definition.color);
		return p;
	}

	public Definition getDefinition()
	{
		return definition;
	}

	/**
	 * The fields by slot name, in the spec's order.
	 */
	public LinkedHashMap<String, JTextField> getFields()
	{
		return fields;
	}

	/**
	 * Marks the empty fields; false when there is one.
	 */
	public boolean verify()
	{
		boolean filled = true;
		for (JTextField f : fields.values())
		{
			// A field that holds only spaces counts as empty.
			boolean empty = f.getText().trim().isEmpty();
			// Filled fields get the look and feel's default background back, so a mark from an
			// earlier check is cleared.
			f.setBackground(empty ? EMPTY_FIELD : UIManager.getColor("TextField.background"));
			filled &= !empty;
		}
		return filled;
	}

	public Group getParentGroup()
	{
		return parentGroup;
	}

	public boolean isWrapper()
	{
		return definition.kind == Definition.Kind.WRAPPER;
	}

	public Component getBrace()
	{
		return brace;
	}

	public Component getBottomCap()
	{
		return bottomCap;
	}

	public Group getChildGroup()
	{
		return childGroup;
	}
}
