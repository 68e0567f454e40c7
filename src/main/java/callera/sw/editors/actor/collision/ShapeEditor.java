package callera.sw.editors.actor.collision;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSlider;

import callera.core.engine.shapes.ShapeEntry;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.dg.DialogPanel;

/**
 * The side panel that edits one shape of a ShapePane.
 */
@SuppressWarnings("serial")
public abstract class ShapeEditor extends JPanel
{
	/**
	 * The density slider's value is the density times this.
	 */
	private static final int DENSITY_STEPS = 10;

	protected final LanguagePack lang = LanguagePack.get();

	protected ShapeEntry model;
	protected ShapePane parentPanel;
	protected JSlider dSlider;
	protected JCheckBox sensor;

	public abstract void dispose();

	public abstract JComponent createContentPanel();

	public abstract void update();

	public abstract void update(int sliderVal, int dStepDivisor);

	protected abstract boolean verify();

	/**
	 * Adds the density slider and the sensor box, which write into the model as they change.
	 */
	protected void createPhysics(DialogPanel panel)
	{
		JSlider slider = dSlider = new JSlider(0, 10 * DENSITY_STEPS, Math.round(model.getDensity() * DENSITY_STEPS));
		slider.setOpaque(false);
		slider.addChangeListener(e -> model.setDensity(slider.getValue() / (float) DENSITY_STEPS));
		panel.addGenericRow(lang.get("shape.density"), slider);

		JCheckBox box = sensor = new JCheckBox(lang.get("shape.sensor"), model.isSensor());
		box.setOpaque(false);
		box.setForeground(Theme.TEXT_COLOR);
		box.addActionListener(e -> model.setSensor(box.isSelected()));
		panel.addGenericRow(box);
	}
}
