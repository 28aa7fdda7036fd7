package com.project.gui.common;

import java.awt.event.MouseEvent;

/**
 * An action run for a mouse event.
 */
public interface MouseAction
{
    public void action(MouseEvent e);
}
