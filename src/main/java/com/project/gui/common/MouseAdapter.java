/*
 * Lets subclasses write mouse handling in onAction, which may throw; action catches any Throwable
 * and passes it to DetailErrorMsg.showError.
 */
package com.project.gui.common;

import com.telrito.common.util.DetailErrorMsg;

import java.awt.event.MouseEvent;

public abstract class MouseAdapter implements MouseAction
{
    @Override
    public void action(MouseEvent e)
    {
        try {onAction(e);} catch (Throwable err){DetailErrorMsg.showError(err);}
    }

    public abstract void onAction(MouseEvent e) throws Exception;
}
