/*
 * Panel that pairs a JSlider with a small text field so each shows the other's value. Moving the
 * slider writes its value into the text. Pressing Enter or leaving the field parses the text and,
 * on a later event-dispatch turn, sets the slider, whose change listener then rewrites the text.
 */
package com.project.gui.component;

import com.telrito.client.util.MBox;
import com.telrito.common.util.ToolUtilities;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 带文本框的 JSlider
 */
public class JMySlider extends JPanel
{
    private static final long serialVersionUID = 8197622225415086013L;
    JSlider   jSlider = new JSlider();
    JTextField jTxt   = new JTextField("    ");

    public JMySlider()
    {
        this.jbInit();
    }

    public void jbInit()
    {
        // A one-cell grid makes the box fill the whole panel.
        this.setLayout(new GridLayout(1,1));
        jTxt.setPreferredSize(new Dimension(30,22));
        Box hBox = MBox.createHBar(22,jSlider, MBox.HStrut(3), jTxt);
        this.add(hBox);

        jSlider.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                jTxt.setText("" + jSlider.getValue());
            }

        });

        jTxt.addKeyListener(new KeyAdapter()
        {
            public void keyTyped(KeyEvent e)
            {
                // In keyTyped the Enter key arrives as a character, so it is compared against
                // VK_ENTER's code.
                if (e.getKeyChar() == KeyEvent.VK_ENTER)
                    OnApplyTextValue();
            }
        });

        jTxt.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent e)
            {
                OnApplyTextValue();
            }
        });

    }//end jbInit()

    protected void OnApplyTextValue()
    {
        SwingUtilities.invokeLater(new ToolUtilities.USRunnable()
        {
            @Override
            public void run()
                {
                    // The text is parsed with 0 given as the default, so text like "abc" sends 0.
                    // JSlider clamps any value outside its range to the nearest bound.
                    int iValue = ToolUtilities.getInteger(jTxt.getText(), 0);
                jSlider.setValue(iValue);
            }
        });
    }

    public JSlider getSlider()
    {
        return this.jSlider;
    }

    public JTextField getText()
    {
        return this.jTxt;
    }

    /**
     * Sets the same tooltip on the panel and on both children, because the mouse usually rests
     * over a child.
     */
    @Override
    public void setToolTipText(String text)
    {
        super.setToolTipText(text);
        this.getSlider().setToolTipText(text);
        this.getText().setToolTipText(text);
    }

}//end class JMySlider
