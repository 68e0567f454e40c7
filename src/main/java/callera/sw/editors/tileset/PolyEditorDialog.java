package callera.sw.editors.tileset;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import callera.core.engine.shapes.ShapeEntry;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.comp.ButtonBarFactory;

/**
 * A modal dialog that draws a polygon over an image: a click adds a vertex, dragging a vertex
 * moves it, Clear starts again. OK, with three vertices or more, gives a copy of the shape with the
 * new polygon as the result; Cancel gives none.
 */
@SuppressWarnings("serial")
public class PolyEditorDialog extends JDialog
{
	private static final int HANDLE = 5;

	private final LanguagePack lang = LanguagePack.get();
	private final List<Point> points = new ArrayList<Point>();
	private final JPanel canvas;
	private final JButton ok;
	private final int zoom;
	private ShapeEntry result;
	private Point dragged;

	/**
	 * Shows the dialog and returns when it is closed. The three flags change nothing: the one
	 * caller passes false for each.
	 */
	public PolyEditorDialog(JFrame owner, ShapeEntry shape, boolean flag1, boolean flag2, Image img, int width, int height, boolean flag3)
	{
		super(owner, LanguagePack.get().get("tset.poly.edit.title"), true);
		for (Point p : shape.getShape().vertices)
		{
			points.add(new Point(p));
		}
		zoom = zoom(width, height);

		canvas = new JPanel()
		{
			@Override
			protected void paintComponent(Graphics g)
			{
				super.paintComponent(g);
				g.drawImage(img, 0, 0, width * zoom, height * zoom, null);
				g.setColor(Color.YELLOW);
				g.drawPolygon(toPolygon(points, zoom));
				for (Point p : points)
				{
					g.fillRect(p.x * zoom - HANDLE / 2, p.y * zoom - HANDLE / 2, HANDLE, HANDLE);
				}
			}
		};
		canvas.setBackground(Theme.DARK_BG_COLOR);
		canvas.setPreferredSize(new Dimension(width * zoom, height * zoom));
		MouseAdapter mouse = new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				dragged = null;
				for (Point p : points)
				{
					if (Math.abs(p.x * zoom - e.getX()) <= HANDLE && Math.abs(p.y * zoom - e.getY()) <= HANDLE)
					{
						dragged = p;
					}
				}
				if (dragged == null)
				{
					dragged = new Point();
					points.add(dragged);
				}
				mouseDragged(e);
			}

			@Override
			public void mouseDragged(MouseEvent e)
			{
				if (dragged != null)
				{
					dragged.setLocation(Math.max(0, Math.min(width, e.getX() / zoom)), Math.max(0, Math.min(height, e.getY() / zoom)));
					changed();
				}
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
				dragged = null;
			}
		};
		canvas.addMouseListener(mouse);
		canvas.addMouseMotionListener(mouse);

		JLabel hint = new JLabel(lang.get("tset.poly.edit.hint"));
		hint.setForeground(Theme.TEXT_COLOR);
		hint.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

		ok = new JButton(lang.get("globals.ok"));
		ok.addActionListener(e ->
		{
			result = shape.copy();
			result.getShape().vertices.clear();
			result.getShape().vertices.addAll(points);
			// Views of the shape are repainted after the caller has taken the result.
			getOwner().repaint();
			dispose();
		});
		JButton clear = new JButton(lang.get("tset.poly.clear"));
		clear.addActionListener(e ->
		{
			points.clear();
			changed();
		});
		JButton cancel = new JButton(lang.get("globals.cancel"));
		cancel.addActionListener(e -> dispose());

		getContentPane().setBackground(Theme.APP_COLOR);
		add(hint, BorderLayout.NORTH);
		add(new JScrollPane(canvas), BorderLayout.CENTER);
		add(ButtonBarFactory.createCurvedButtonBar(this, new AbstractButton[] {ok, clear, cancel}, 0), BorderLayout.SOUTH);
		changed();
		pack();
		setLocationRelativeTo(owner);
		setVisible(true);
	}

	private void changed()
	{
		ok.setEnabled(points.size() >= 3);
		canvas.repaint();
	}

	/**
	 * The result of OK, null after Cancel.
	 */
	public ShapeEntry getResult()
	{
		return result;
	}

	/**
	 * How many times an image is drawn enlarged, so that a small one is still easy to edit.
	 */
	public static int zoom(int width, int height)
	{
		return Math.max(1, 320 / Math.max(1, Math.max(width, height)));
	}

	public static Polygon toPolygon(List<Point> points, int zoom)
	{
		Polygon p = new Polygon();
		for (Point v : points)
		{
			p.addPoint(v.x * zoom, v.y * zoom);
		}
		return p;
	}
}
