/*
 * Shows one animation's current frame, scaled by PolyEditorDialog.zoom, with each of its shapes
 * outlined over it, the list of shapes on the left, and a PolygonEditor for the selected shape
 * above the rest of the right side. Choosing a list entry swaps the editor through showEditor and
 * repaints the canvas, which draws the selected shape yellow and the others cyan. Editors call
 * refreshShape to redraw after they change a shape.
 */
package callera.sw.editors.actor.collision;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import callera.core.engine.shapes.ShapeEntry;
import callera.sw.data.EditableAnimation;
import callera.sw.editors.tileset.PolyEditorDialog;
import callera.sw.lnf.Theme;

/**
 * An animation's frame with its shapes drawn over it, the list of shapes beside it and the chosen
 * shape's editor below.
 */
@SuppressWarnings("serial")
public class ShapePane extends JPanel
{
	private final EditableAnimation anim;
	private final JList<ShapeEntry> list;
	private final JPanel canvas;
	private final JPanel top = new JPanel(new BorderLayout());
	private ShapeEditor editor;

	public ShapePane(EditableAnimation anim)
	{
		super(new BorderLayout(8, 0));
		this.anim = anim;
		setBackground(Theme.BG_COLOR);
		setBorder(BorderFactory.createTitledBorder(null, anim.getName(), 0, 0, null, Theme.TEXT_COLOR));

		BufferedImage img = anim.getCurrentImage();
		// One integer factor scales both axes, so the drawing and the preferred size below stay
		// the same size.
		int zoom = PolyEditorDialog.zoom(img.getWidth(), img.getHeight());
		canvas = new JPanel()
		{
			@Override
			protected void paintComponent(Graphics g)
			{
				super.paintComponent(g);
				g.drawImage(img, 0, 0, img.getWidth() * zoom, img.getHeight() * zoom, null);
				Graphics2D g2 = (Graphics2D) g;
				g2.setStroke(new BasicStroke(2));
				for (ShapeEntry s : anim.getShapes())
				{
					// The outline colour is found by identity against the list's current
					// selection, so it follows the list.
					g2.setColor(s == list.getSelectedValue() ? Color.YELLOW : Color.CYAN);
					g2.drawPolygon(PolyEditorDialog.toPolygon(s.getShape().vertices, zoom));
				}
			}
		};
		canvas.setBackground(Theme.DARK_BG_COLOR);
		canvas.setPreferredSize(new Dimension(img.getWidth() * zoom, img.getHeight() * zoom));
		JPanel holder = new JPanel(new FlowLayout(FlowLayout.LEFT));
		holder.setOpaque(false);
		holder.add(canvas);
		top.setOpaque(false);
		top.add(holder, BorderLayout.NORTH);
		JPanel right = new JPanel(new BorderLayout());
		right.setOpaque(false);
		right.add(top, BorderLayout.NORTH);
		add(right, BorderLayout.CENTER);

		// The list holds the shapes present at construction, while the canvas walks the
		// animation's shapes on every paint.
		list = new JList<ShapeEntry>(anim.getShapes().toArray(new ShapeEntry[0]));
		list.addListSelectionListener(e -> showEditor(list.getSelectedValue()));
		JScrollPane scroll = new JScrollPane(list);
		scroll.setPreferredSize(new Dimension(140, 100));
		add(scroll, BorderLayout.WEST);
		if (!anim.getShapes().isEmpty())
		{
			// Selecting the first shape fires the listener, so the pane opens with its editor
			// already shown; with no shapes no editor is made.
			list.setSelectedIndex(0);
		}
	}

	/**
	 * The shape's editor gets the polygon's left and top as its x and y.
	 */
	private void showEditor(ShapeEntry shape)
	{
		// The old editor is detached and disposed before a new one takes its place; a cleared
		// selection (null) leaves the area empty.
		if (editor != null)
		{
			top.remove(editor);
			editor.dispose();
			editor = null;
		}
		if (shape != null)
		{
			// Zoom 1 keeps the bounds in the frame's own pixels rather than in canvas pixels.
			Point topLeft = PolyEditorDialog.toPolygon(shape.getShape().vertices, 1).getBounds().getLocation();
			editor = new PolygonEditor(this, shape, anim, topLeft.x, topLeft.y);
			top.add(editor, BorderLayout.CENTER);
		}
		// revalidate lays out the swapped editor, and the repaint turns the new selection's
		// outline yellow.
		revalidate();
		refreshShape();
	}

	public void refreshShape()
	{
		canvas.repaint();
	}
}
