/*
 * Builds a Swing panel for editing one polygon collision shape of an animation: a read-only name,
 * a button that opens a polygon dialog, and x and y fields that move the whole polygon. The
 * constructor stores the model, parent pane and starting offset before it builds the content, so
 * the fields start from those values. A dialog result is copied into the model's shape, and x and
 * y are reset to the new bounding-box corner. Enter in the x or y field shifts every vertex by the
 * change and asks the parent pane to refresh. After dispose clears the fields, verify and
 * verifyText return false.
 */
package callera.sw.editors.actor.collision;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import callera.core.engine.shapes.ShapeEntry;
import callera.sw.SW;
import callera.sw.data.EditableAnimation;
import callera.sw.editors.tileset.PolyEditorDialog;
import callera.sw.lnf.Theme;
import callera.sw.util.HTML;
import callera.sw.util.VerificationHelper;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.dg.DialogPanel;

@SuppressWarnings("serial")
public final class PolygonEditor extends ShapeEditor
	implements FieldVerifier {
	
	private AutoVerifyField xField;
	private AutoVerifyField yField; 
	private AutoVerifyField nameField;
	private final EditableAnimation anim;
	/**
	 * x and y are the offset shown in the fields and the reference the Enter handlers subtract
	 * from. They are reset only by the edit button, never read back from the vertices otherwise.
	 */
	private int x;
	private int y;

	public PolygonEditor(ShapePane parentPanel, ShapeEntry model, EditableAnimation anim, int x, int y) {
		super();
		// These must be assigned before createContentPanel runs below, because it copies them into
		// the x and y fields.
		this.x = x;
		this.y = y;
		this.anim = anim;
		this.model = model;
		this.parentPanel = parentPanel;
		
		setBackground(Theme.APP_COLOR);
		setLayout(new BorderLayout());
		add(createContentPanel(), BorderLayout.CENTER);
	}

	/**
	 * Once the fields are nulled, the null guards in verify and verifyText make both return false.
	 */
	public void dispose() {
		xField.dispose();
		yField.dispose();
		
		nameField.dispose();
		
		xField = null;
		yField = null;
		nameField = null;
		dSlider = null;
		sensor = null;
		model = null;
		parentPanel = null;
		
		removeAll();
		setVisible(false);
	}

	public JComponent createContentPanel() {
		DialogPanel panel = new DialogPanel(Theme.BG_COLOR);		
		
		nameField = new AutoVerifyField(this, lang.get("sprite.warning.name") );
		nameField.getTextField().setText(lang.get("shape.poly"));
		// This replaces the text set on the line before, so the field shows the model's own name.
		nameField.getTextField().setText(model.getName());
		nameField.getTextField().setEditable(false);
		nameField.requestFocusInWindow();

		GroupButton editButton = new GroupButton(4);
		editButton.disableEtching();
		editButton.setText(lang.get("tset.poly.edit.title"));
		
		editButton.addActionListener(new ActionListener() {
	      @SuppressWarnings("unused")
		public void actionPerformed(ActionEvent ae) {
	    	  // The dialog edits a copy, so the model changes only when getResult is non-null.
	    	  ShapeEntry copied = model.copy();
	    	  PolyEditorDialog dg = new PolyEditorDialog(SW.get(), copied, false, false, anim.getCurrentImage(), anim.getCurrentImage().getWidth(null), anim.getCurrentImage().getHeight(null), false);
	    	  
	    	  if(dg.getResult() != null)
	    	  {
	    		  model.getShape().set(dg.getResult().getShape());
	    		  // The top-left of the new vertices' bounding box becomes x and y. For example,
	    		  // vertices (10,20) and (30,5) give x 10 and y 5.
	    		  Point topLeft = PolyEditorDialog.toPolygon(model.getShape().vertices, 1).getBounds().getLocation();
	    		  x = topLeft.x;
	    		  y = topLeft.y;
	    		  xField.setText(String.valueOf(x));
	    		  yField.setText(String.valueOf(y));
	    		  revalidate();
	    		  repaint();
	    	  }
	    	  
	    	  dg.dispose();
	      }
	    });	
	
		panel.addGenericRow(editButton);
		
		JLabel l = new JLabel(HTML.wrap(lang.get("shape.poly.desc")));
		l.setForeground(Theme.TEXT_COLOR.darker());
		
		panel.addGenericRow(l);
		
		xField = new AutoVerifyField(this, "");
		xField.getTextField().setText(String.valueOf(x));
		
		yField = new AutoVerifyField(this, "");
		yField.getTextField().setText(String.valueOf(y));
		panel.addGenericRow(lang.get("shape.x"), xField);
		panel.addGenericRow(lang.get("shape.y"), yField);

		 xField.getTextField().registerKeyboardAction(
					new AbstractAction() {
						public void actionPerformed(ActionEvent e) {
							if(verify()) {
								// The polygon moves by dx, so x and its left become the typed value. For
								// example, x 25 and "40" give dx 15 and x 40. This runs only on Enter in
								// the focused field, and only when all three fields verify.
								int dx = Integer.parseInt(xField.getText()) - x;
								x += dx;
								model.getShape().vertices.forEach(p -> p.translate(dx, 0));
								parentPanel.refreshShape();
							}
						}
					},
					KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), 
					JComponent.WHEN_FOCUSED);
		 
		 yField.getTextField().registerKeyboardAction(
					new AbstractAction() {
						public void actionPerformed(ActionEvent e) {
							if(verify()) {
								// This is the vertical twin of the x handler. For example, y 10
								// and "4" give dy -6, and every vertex moves up by 6.
								int dy = Integer.parseInt(yField.getText()) - y;
								y += dy;
								model.getShape().vertices.forEach(p -> p.translate(0, dy));
								parentPanel.refreshShape();
							}
						}
					},
					KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), 
					JComponent.WHEN_FOCUSED);

		panel.finishBlock();
		
		createPhysics(panel);

		return panel;
	}

	public void update() {
	}

	public void update(int sliderVal, int dStepDivisor) {
	}
	
	@SuppressWarnings("unused")
	protected boolean verify() {
    	// The fields are null before createContentPanel has built all three, and again after
    	// dispose.
    	if(nameField == null || xField == null || yField == null)
    	{
    		return false;
    	}
    	
		// The && stops at the first field that fails, so a bad name skips the x and y checks.
		return nameField.verify() && xField.verify() && yField.verify();
	}
    
	/**
	 * The field is matched by identity against the three text fields. A name must be non-empty,
	 * and x or y must be a non-negative integer; the owning field's state is set to the result.
	 * Any other field returns false.
	 */
	public boolean verifyText(JTextField field, String text) {    	
    	if(nameField == null || xField == null || yField == null)
    	{
    		return false;
    	}
    	
		boolean result = false;

		if(field.equals(nameField.getTextField())) {
			result = !VerificationHelper.isNullOrEmpty(text);
			nameField.setState(result);
		} else if(field.equals(xField.getTextField())) {
			// Negative values are rejected, so the fields cannot move the polygon's left or top
			// below 0.
			result = VerificationHelper.isNonNegativeInteger(text);
			xField.setState(result);
		} else if(field.equals(yField.getTextField())) {
			result = VerificationHelper.isNonNegativeInteger(text);
			yField.setState(result);
		}

		return result;
	}

}
