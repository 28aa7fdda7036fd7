/*
 * Static shortcuts for building Swing Box layouts: struts and glue, fixed-size labels, horizontal
 * and vertical bars, toolbars, labelled property rows, and thin line separators. The hBar and
 * createHBar variants all end in createHBar(Component[], int), and the createVBar variants end in
 * createVBar(Component[], int). Both add the components in order and cap only the cross-axis
 * maximum size when the limit is positive. The constructor just passes the axis to Box.
 */
package com.telrito.client.util;

import com.telrito.common.util.ToolUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class MBox extends Box {
	private static final long serialVersionUID = -6554785896450124131L;

	public MBox(int arg0) {
		super(arg0);
	}

	public static Component HGlue() {
		return Box.createHorizontalGlue();
	}

	public static Component HStrut(int i) {
		return Box.createHorizontalStrut(i);
	}

	public static Component VGlue() {
		return Box.createVerticalGlue();
	}

	public static Component VStrut(int i) {
		return Box.createVerticalStrut(i);
	}

	/**
	 * A positive iPref fixes the width at that value and the height at 22, the same row height
	 * that createHPropertyBar uses. Zero or a negative value keeps the label's natural size.
	 */
	public static JLabel Label(String sLabel, int iPref) {
		JLabel label = new JLabel(sLabel);
		if (iPref > 0) {
			label.setPreferredSize(new Dimension(iPref, 22));
		}
		return label;
	}

	/**
	 * The same object is returned so the call can be used inline; a null component or a
	 * non-positive width or height leaves it untouched.
	 */
	public static Component Component(Component comp, int iPrefW, int iPrefH) {
		if (comp == null) {
			return comp;
		}
		if (iPrefW <= 0 || iPrefH <= 0) {
			return comp;
		}
		comp.setPreferredSize(new Dimension(iPrefW, iPrefH));

		return comp;
	}

	public static Box createHBar(Component comp) {
		return createHBar(new Component[] { comp });
	}

	public static Box createHBar(Component[] comps) {
		// A limit of -1 means the bar's height is not capped.
		return createHBar(comps, -1);
	}

	/**
	 * @param comps Component[]
	 * @param iMaxHeight int
	 * @return Box
	 */
	public static Box createHBar(Component[] comps, int iMaxHeight) {
		// comps must be non-null, since its length is read directly.
		Box bar = Box.createHorizontalBox();
		for (int i = 0; i < comps.length; i++) {
			bar.add(comps[i]);
		}
		// Only the height is capped, so in a vertical stack the row can still stretch across but
		// never grow taller than iMaxHeight.
		if (iMaxHeight > 0) {
			bar.setMaximumSize(new Dimension(1111111, iMaxHeight));
		}
		return bar;
	}
	
	public static Box hBar(Component cmp) {
		return createHBar(cmp);
	}

	public static Box hBar(Component[] comps, int iMaxHeight) {
		return createHBar(comps, iMaxHeight);
	}

	public static Box hBar(Component[] comps) {
		return createHBar(comps);
	}
	
	public static Box hBar(int size, Component... comps) {
		return createHBar(size, comps);
	}

	public static JToolBar.Separator newSeparator() {
		return new JToolBar.Separator();
	}

	/**
	 * comps may be null. Each component is given the default font from ToolUtilities before it is
	 * added to a toolbar that cannot float, is not opaque and has no border.
	 */
	public static JToolBar createToolBar(int maxHeight, Component... comps) {
		JToolBar bar = new JToolBar();
		bar.setOpaque(false);
		bar.setBorderPainted(false);
		bar.setFloatable(false);
		if (comps != null) {
			for (int i = 0; i < comps.length; i++) {
				comps[i].setFont(ToolUtilities.getDefaultFont());
				bar.add(comps[i]);
			}
		}
		if (maxHeight > 0) {
			bar.setMaximumSize(new Dimension(1111111, maxHeight));
		}
		return bar;
	}

	public static Box createHBar(int maxHeight, Component... comps) {
		return createHBar(comps, maxHeight);
	}

	public static Box createHPropertyBar(int leftInset, int rightInset, int labelWidth, String sLabel, Component... cmps) {
		return createHPropertyBar(SwingConstants.RIGHT, leftInset, rightInset, labelWidth, sLabel, cmps);
	}

	/**
	 * Builds a row of left strut, label, components and right strut, capped at 22 pixels high. For
	 * example, two components give an array of five: strut, label, first component, second
	 * component, strut.
	 */
	public static Box createHPropertyBar(int labelAlignment, int leftInset, int rightInset, int labelWidth, String sLabel, Component... cmps) {
		JLabel label = new JLabel(sLabel);
		label.setHorizontalAlignment(labelAlignment);
		label.setPreferredSize(new Dimension(labelWidth, 22));
		// The three extra slots hold the two struts and the label.
		Component[] cmpa = new Component[3 + cmps.length];
		cmpa[0] = HStrut(leftInset);
		cmpa[1] = label;
		for (int i = 0; i < cmps.length; i++) {
			cmpa[2 + i] = cmps[i];
		}
		// The right strut always takes the last slot; with no components this is index 2.
		cmpa[cmpa.length - 1] = HStrut(rightInset);
		Box hBox = createHBar(cmpa, 22);
		return hBox;
	}

	public static Box createVBar(Component comp) {
		return createVBar(new Component[] { comp }, -1);
	}

	/**
	 * @param comps Component[]
	 * @param iMaxWidth int
	 * @return Box
	 */
	public static Box createVBar(Component[] comps, int iMaxWidth) {
		Box bar = Box.createVerticalBox();
		for (int i = 0; i < comps.length; i++) {
			bar.add(comps[i]);
		}
		if (iMaxWidth > 0) {
			bar.setMaximumSize(new Dimension(iMaxWidth, 1111111111));
		}
		return bar;
	}

	public static Box createVBar(int maxWidth, Component... comps) {
		return createVBar(comps, maxWidth);
	}

	/**
	 * Draws a horizontal 1-pixel line that stretches to any width, with 3-pixel struts on each
	 * side, in a bar capped at height 1.
	 */
	public static Box VSeperator() {
		JPanel sep = new JPanel();
		sep.setBorder(BorderFactory.createLineBorder(new Color(200, 200, 220)));
		sep.setPreferredSize(new Dimension(100, 1));
		sep.setMaximumSize(new Dimension(Integer.MAX_VALUE, 1));
		return createHBar(1, HStrut(3), sep, HStrut(3));
	}

	/**
	 * Draws a vertical 1-pixel line, preferring a height of 20, in a vertical bar capped at width
	 * 1.
	 */
	public static Box HSeperator() {
		JPanel sep = new JPanel();
		sep.setBorder(BorderFactory.createLineBorder(new Color(200, 200, 220)));
		sep.setPreferredSize(new Dimension(1, 20));
		sep.setMaximumSize(new Dimension(1, Integer.MAX_VALUE));
		return createVBar(1, VStrut(1), sep, VStrut(1));
	}
}
