package com.telrito.common.util;

import javax.swing.table.DefaultTableModel;

/**
 * Table helpers for sortable lists.
 */
public class SortButtonRenderer
{
	/**
	 * A read-only table model. No row sorter is attached, so view rows are model rows.
	 */
	public static class SortableModel extends DefaultTableModel
	{
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int row, int column)
		{
			return false;
		}
	}
}
