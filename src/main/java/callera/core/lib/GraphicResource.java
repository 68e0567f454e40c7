package callera.core.lib;

import java.util.EnumSet;

/**
 * A resource with images at the game's scales.
 */
public interface GraphicResource
{
	void loadImages();

	void loadScaledImages();

	void unloadImages();

	void unloadScaledImages();

	boolean areImagesLoaded();

	boolean areScaledImagesLoaded();

	void ensureScaledImagesExist(EnumSet<Game.Scale> targetScales);
}
