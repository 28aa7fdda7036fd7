package com.telrito.client.util;

import java.awt.Font;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * 
 * The is order edit field for IP address.
 * 
 * In the IP address each second element ranges form 0 to 255. If the order of
 * edit field is out of range, set the value to range maximum.
 * 
 * 
 */
public class IPTextField extends JTextField {

	private static final long serialVersionUID = -1115891240250209550L;

	/** The maximum length of IP domain **/
	private static final int IP_DOMAIN_MAX_LENGTH = 3;

	/**
	 * IP address value
	 */
	private IPValue value;

	/**
	 * Constructor
	 */
	public IPTextField() {
		// An empty IPValue displays as "...".
		this(new IPValue());
	}

	/**
	 * Constructor
	 * 
	 * @param _value
	 *            IP address value
	 */
	public IPTextField(String _value) {
		// 设置字体
		setFont(new Font("Serif", Font.BOLD, 14));

		// 是否合法,若不合法则设为空值
		if (isLegal(_value)) {
			String[] segments = splitWithPoint(_value);
			for (int i = 0; i < segments.length; i++)
				if (segments[i] == null)
					segments[i] = "";
			value = new IPValue(segments);
		} else {
			// Input with any character other than digits or dots gives an empty address, shown as
			// "...".
			value = new IPValue();

		}
		// 创建Document
		setDocument(new IPTextDocument());
		setText(value.toString());
	}

	/**
	 * Constructor
	 * 
	 * @param _value
	 *            IP address value
	 */
	public IPTextField(IPValue _value) {
		// 设置字体
		setFont(new Font("Serif", Font.BOLD, 14));
		// 创建Document
		setDocument(new IPTextDocument());
		value = _value;
		setText(value.toString());
	}

	/**
	 * 将字符串按符号'.'分为四部份
	 * 
	 * @param str
	 *            String
	 * @return String[] 返回字符串数组
	 */
	private String[] splitWithPoint(String str) {
		// Input must have at most three dots. With fewer, trailing entries stay null, e.g. "10.0"
		// gives {"10","0",null,null}.
		String[] array = new String[4];
		int start = 0;
		int location = 0;
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) == '.') {
				array[location++] = str.substring(start, i);
				start = i + 1;
			}
		}
		array[location] = str.substring(start, str.length());
		return array;
	}

	/**
	 * get ip address value
	 * 
	 * @return IP addresss value
	 */
	public IPValue getValue() {
		return value;
	}

	/**
	 * 判断字符串是否非空且只含数字和小圆点
	 * 
	 * @return boolean
	 */
	private boolean isLegal(String str) {
		// Only characters are checked, so "1..2" or "999" still pass.
		if (str == null || str.equals(""))
			return false;
		for (int i = 0; i < str.length(); i++) {
			if ((str.charAt(i) > '9' || str.charAt(i) < '0')
					&& str.charAt(i) != '.')
				return false;
		}
		return true;
	}

	/**
	 * The class of ip edit filed Document
	 * 
	 */
	class IPTextDocument extends PlainDocument {
		private static final long serialVersionUID = -2308396707833346688L;

		/**
		 * Inserts a string of content.
		 * 
		 * @param offs
		 *            int
		 * @param str
		 *            String
		 * @param attrs
		 *            AttributeSet
		 */
		public void insertString(int offs, String str, AttributeSet attrs) {
			// 判断是否合法
			if (isLegal(str)) {
				// 处理粘贴过来的字符串
				if (str.length() > 1) {
					// Multi-character input, including pastes and setText, is handled by
					// addString.
					addString(offs, str, attrs);
					return;
				}
				// 当键入小圆点时,光标移到下一个段
				if (str.charAt(0) == '.') {
					// Typing a dot inserts nothing; it only moves the caret past the next dot.
					int next = getNextPoint(offs);
					if (next < IPTextField.this.getText().length())
						setCaretPosition(next + 1);
				} else { // 处理输入

					String[] array = splitWithPoint(IPTextField.this.getText());
					// 获得光标所在的IP段的顺序
					int tag = getPointNo(offs);
					// 如果该段已满3位,则会自动移到下一段
					int next = offs;
					// A segment already holding three digits sends the keystroke to just after the
					// following dot.
					if (tag < array.length - 1 && array[tag].length() == 3) {
						next = getNextPoint(offs) + 1;
						setCaretPosition(next);
					}
					// 插入文字
					try {
						super.insertString(next, str, attrs);
					} catch (BadLocationException e) {
						e.printStackTrace();
					}
					// 将四段分别放在字符数组
					array = splitWithPoint(IPTextField.this.getText());
					tag = getPointNo(next);
					boolean flag = false;
					// 若该段大于255则设为255,若超过3位则去掉首位,并标志需再插入
					if (Integer.parseInt(array[tag]) > 255) {
						array[tag] = "255";
						flag = true;
					} else if (array[tag].length() > 3) {
						array[tag] = array[tag].substring(1, 4);
						flag = true;
					}
					// 若被修改过则需进行替换
					if (flag) {
						try {
							int start = getLastPoint(next);
							int end = getNextPoint(next);
							// Replaces the text between the surrounding dots with the corrected
							// segment.
							super.remove(start + 1, end - start - 1);
							super.insertString(start + 1, array[tag], attrs);
						} catch (BadLocationException e) {
							e.printStackTrace();
						}
					}
					value = new IPValue(array);
				}
			}
		}

		/**
		 * Removes some content.
		 * 
		 * @param start
		 *            int
		 * @param len
		 *            int
		 */
		public void remove(int start, int len) {
			try {
				// 获得删除掉的字符串
				String str = getText(start, len);
				// A single dot cannot be deleted.
				if (len == 1 && str.charAt(0) == '.') // 若删除掉的字符是小圆点时
										 				
				{
					// 游标放在被删除位置
					setCaretPosition(start);
					// 不被允许删除
				} else if (len > 1) {
					char c;
					// Multi-character deletes remove only digits. Going from the end keeps earlier
					// offsets valid, e.g. deleting all of "1.2" leaves ".".
					for (int i = len - 1; i >= 0; i--) {
						c = str.charAt(i);
						if (c != '.')
							super.remove(start + i, 1);
					}
				} else
					super.remove(start, len);
				value = new IPValue(splitWithPoint(IPTextField.this.getText()));
			} catch (BadLocationException e) {
			}
		}

		/**
		 * 获得_location位置之前的点.
		 * 
		 * @param _location
		 *            int
		 * @return int 点的位置
		 */
		private int getLastPoint(int _location) {
			String str = IPTextField.this.getText();
			int order = 0;
			for (int i = str.length() - 1; i >= 0; i--) {
				if (str.charAt(i) == '.' && i <= _location)
					return i;
			}
			// -1 for the first segment, so start + 1 is offset 0.
			return -1;
		}

		/**
		 * 获得_location位置之后的点.
		 * 
		 * @param _location
		 *            int
		 * @return int 点的位置
		 */
		private int getNextPoint(int _location) {
			String str = IPTextField.this.getText();
			for (int i = 0; i < str.length(); i++) {
				if (str.charAt(i) == '.' && i >= _location)
					return i;
			}
			// The text length for the last segment.
			return str.length();
		}

		/**
		 * 获得_location位置所在的ip段
		 * 
		 * @return int
		 */
		private int getPointNo(int offs) {

			String str = IPTextField.this.getText();
			// 点的顺序
			int order = -1;
			for (int i = 0; i < str.length(); i++) {
				// 找到"."
				if (str.charAt(i) == '.') {
					// 顺序加一
					order++;
					// 若offs在该位置之前
					if (i >= offs)
						return order;
				}
			}
			// 不再有.分割线
			order++;
			return order;

		}

		/**
		 * 添加一个字符串
		 * 
		 * @param offs
		 *            int
		 * @param str
		 *            String
		 * @param attrs
		 *            AttributeSet
		 */
		private void addString(int offs, String str, AttributeSet attrs) {
			try {
				// 判断本段是否为空,若不空则不可粘贴
				String[] sArray = splitWithPoint(IPTextField.this.getText());
				int tag = getPointNo(offs);
				// Pasting is allowed only into an empty segment.
				if (sArray[tag] != null && sArray[tag].length() > 0)
					return;

				// 删除所选部份
				super.remove(offs, getSelectionEnd() - getSelectionStart());
				// 插入字符串
				super.insertString(offs, str, attrs);
				// 获得插入后的字符串
				String text = IPTextField.this.getText();
				int pointCount = 0;
				int size = text.length();
				int ilegalLocation = -1;
				for (int i = 0; i < size; i++) {
					// 统计点的个数
					if (text.charAt(i) == '.' && ++pointCount > IP_DOMAIN_MAX_LENGTH) {
						ilegalLocation = i;
						break;
					}
				}

				// 若点不足3个,则补足点
				for (; pointCount < IP_DOMAIN_MAX_LENGTH; pointCount++)
					super.insertString(size, ".", attrs);

				// 如果点多于3个,则删除第4个点及其之后的所有字符
				for (; pointCount > IP_DOMAIN_MAX_LENGTH; pointCount--)
					super.remove(ilegalLocation, IPTextField.this.getText().length()
							- ilegalLocation);
				// 合法化value
				if (pointCount == IP_DOMAIN_MAX_LENGTH && isLegal(IPTextField.this.getText()))
					value = new IPValue(splitWithPoint(IPTextField.this.getText()));
			} catch (BadLocationException e) {
				System.out.println(e.getMessage());
			}

		}

	}
}
