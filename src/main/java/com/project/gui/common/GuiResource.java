package com.project.gui.common;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Images of the GUI, loaded by name from the class path folder com/project/gui/common/images/.
 */
public class GuiResource
{
	public static final String IMAGE_PATH = "images/";

	/** @return the icon, or null when the image does not exist */
	public static ImageIcon getIcon(String name)
	{
		URL url = GuiResource.class.getResource(IMAGE_PATH + name);
		return url == null ? null : new ImageIcon(url);
	}

	/** @return the image, or null when it does not exist */
	public static Image getImage(String name)
	{
		ImageIcon icon = getIcon(name);
		return icon == null ? null : icon.getImage();
	}
}
