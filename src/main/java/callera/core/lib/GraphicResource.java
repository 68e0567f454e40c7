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

	/**
	 * Resources that keep an atlas ID override this; the others are in atlas 0.
	 */
	default int getAtlasID()
	{
		return 0;
	}
}
