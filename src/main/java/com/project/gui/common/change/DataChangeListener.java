/*
 * Callback for announcing that an object changed, along with the component that sent the change.
 */
package com.project.gui.common.change;

import java.awt.Component;

public interface DataChangeListener
{
    void fireDataChanged(Object changedObject, Component sender);
}
