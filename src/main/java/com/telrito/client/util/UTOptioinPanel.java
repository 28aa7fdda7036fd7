/*
 * Wraps long message text so JOptionPane dialogs stay within the screen, then shows it. Each
 * showMessageDialog overload passes its message through autoWrapString(Object). That normalizes
 * line breaks, splits the text into lines, wraps each line with autoWrapLine at s_iMaxWidth
 * characters and trims the result to s_iMaxHeight lines with cutLineCount. The two limits are
 * computed from the screen size when the class loads. The one-argument autoWrapString reads them
 * on every call, so assigning the public fields changes later wrapping. All members are static;
 * main only demonstrates a dialog.
 */
package com.telrito.client.util;

import com.telrito.common.util.ToolUtilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * 此类解决了原JOptionPane中不换行的问题
 */
public class UTOptioinPanel {
	
    /**
     * 单行最大字符数
     */
    public static int s_iMaxWidth;

    /**
     * 最大行数
     */
    public static int s_iMaxHeight;

    static {
        // Runs once at class load, so a later change of screen resolution is not picked up. Both
        // limits take 4/5 of the screen and divide it, with integer division at each step: a
        // 1280x1024 screen gives 1024/8 = 128 characters per line and 819/24 = 34 lines.
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        s_iMaxWidth = dim.width*4/5 / 8;
        s_iMaxHeight = dim.height*4/5 / 24;
    }

    /**
     * All members are static, so an instance carries no state.
     */
    public UTOptioinPanel() {
    }

    /**
     * 此方法可以自动换行。
     * 
     * @param parentComponent
     *            Component
     * @param message
     *            Object
     * @throws HeadlessException
     */
    public static void showMessageDialog(Component parentComponent, Object message) throws HeadlessException {
        // The message always becomes a String before JOptionPane sees it. A non-String message,
        // such as a component, is therefore shown as the wrapped text of its toString() rather
        // than rendered itself, and a null message shows as an empty string.
        JOptionPane.showMessageDialog(parentComponent, autoWrapString(message));
    }

    /**
     * 此方法可以自动换行。
     * 
     * @param parentComponent
     *            Component
     * @param message
     *            Object
     * @param title
     *            String
     * @param messageType
     *            int
     * @throws HeadlessException
     */
    public static void showMessageDialog(Component parentComponent, Object message, String title, int messageType)
            throws HeadlessException {
        // Same conversion as the two-argument form; title and messageType go to JOptionPane
        // unchanged.
        JOptionPane.showMessageDialog(parentComponent, autoWrapString(message), title, messageType);
    }

    /**
     * 此方法可以自动换行。
     * 
     * @param parentComponent
     *            Component
     * @param message
     *            Object
     * @param title
     *            String
     * @param messageType
     *            int
     * @param icon
     *            Icon
     * @throws HeadlessException
     */
    public static void showMessageDialog(Component parentComponent, Object message, String title, int messageType,
            Icon icon) throws HeadlessException {
        // Same conversion; the given icon replaces the one JOptionPane would pick from
        // messageType.
        JOptionPane.showMessageDialog(parentComponent, autoWrapString(message), title, messageType, icon);
    }

    /**
     * 对消息进行换行处理。
     * 
     * @param sOldString
     *            Object
     * @return String
     */
    public static String autoWrapString(Object sOldString) {
        // Null maps to an empty string here because the three-argument overload calls replaceAll
        // on its input and needs non-null text.
        if (sOldString == null) return "";
        // Both branches end in the same call with the current static limits; the String branch
        // only skips toString().
        if (sOldString instanceof String)
            return autoWrapString((String) sOldString, s_iMaxWidth, s_iMaxHeight);
        else
            return autoWrapString(sOldString.toString(), s_iMaxWidth, s_iMaxHeight);
    }

    /**
     * 对消息进行换行处理。
     * 
     * @param sOldString
     *            String
     * @param iMaxLineWidth
     *            int
     * @param iMaxLines
     *            int
     * @return String
     */
    public static String autoWrapString(String sOldString, int iMaxLineWidth, int iMaxLines) {
    	// 统一换行符为\n
    	String sNewString = "";
    	// Line endings are unified in this order: \n\r pairs, then \r\n pairs, then any remaining
    	// lone \r. Replacing lone \r first would turn each two-character break into two breaks and
    	// add blank lines: \r\n would become \n\n instead of \n.
    	sOldString = sOldString.replaceAll("\n\r", "\n");
    	sOldString = sOldString.replaceAll("\r\n", "\n");
    	sOldString = sOldString.replaceAll("\r", "\n");
    	
    	// Each piece from the split is wrapped on its own, so existing breaks are kept and
    	// wrapping never joins two lines.
    	List<String> lstLines = ToolUtilities.getSplitedString(sOldString, "\n");
    	for (int i = 0; i < lstLines.size(); i++) {
    		String sLine = lstLines.get(i);
    		// A \n goes before every line but the first, so no break is added at the start or end
    		// of the result.
    		sNewString += ((i <= 0)? "" : "\n") + autoWrapLine(sLine, iMaxLineWidth);
    	}
    	
    	// The limit is applied after wrapping, so it counts wrapped lines: one 300-character line
    	// at width 128 already uses at least three of them.
    	return cutLineCount(sNewString, iMaxLines);
    }

    /**
     * 限定行数
     * @param sData
     * @param iMaxCount
     * @return
     */
    private static String cutLineCount(String sData, int iMaxCount) {
    	// Counts line starts: iPos begins at 0 for the first line, then jumps to each following
    	// \n, so iCount is the number of the line beginning at iPos.
    	int iCount = 0;
    	for (int iPos = 0; iPos >= 0; iPos = sData.indexOf("\n", iPos + 1)) {
    		iCount++;
    		// Once the count passes the limit, the text is cut at the \n that ends the last
    		// allowed line and "\n... ..." is appended. The next search starts after that appended
    		// \n, finds none and ends the loop, so only one cut happens. With iMaxCount 2,
    		// "a\nb\nc" counts 1 at 0, 2 at 1 and 3 at 3, giving "a\nb\n... ...". With iMaxCount 0
    		// the result is "\n... ...".
    		if (iCount > iMaxCount) {
    			sData = sData.substring(0, iPos);
    			sData += "\n... ...";
    		}
    	}
    	// Text with no more lines than the limit comes back unchanged.
    	return sData;
    }

    /**
     * Breaks one line into pieces of at most iMaxLineWidth characters, preferring to break just
     * after a space, then after a period, comma, hyphen or parenthesis.
     */
    public static String autoWrapLine(String sOldString, int iMaxLineWidth) {
        // Null input comes back as null, and a line that already fits comes back unchanged.
        if (sOldString == null || sOldString.length() <= iMaxLineWidth) {
            return sOldString;
        }

        String sNewString = "";
        // Each pass takes the first iMaxLineWidth characters, picks a break inside them and leaves
        // the rest for the next pass. The break character stays at the end of the emitted piece.
        // Example, width 10 on "hello world again": "hello worl" has its last space at 5, giving
        // "hello "; "world agai" gives "world "; "again" fits, so the result is "hello \nworld
        // \nagain".
        while (sOldString.length() > iMaxLineWidth) {
            String sSection = sOldString.substring(0, iMaxLineWidth);
            // 在换行块内寻找最后一个空格或标点
            // 找到后，加换行，并更新 sOldString
            int iPos = sSection.lastIndexOf(" ");
            // A position of 0 counts as not found, so a break character at the very start of the
            // piece is ignored rather than emitting a one-character line.
            if (iPos <= 0)
                iPos = sSection.lastIndexOf(".");
            if (iPos <= 0)
                iPos = sSection.lastIndexOf(",");
            if (iPos <= 0)
                iPos = sSection.lastIndexOf("-");
            if (iPos <= 0)
                iPos = sSection.lastIndexOf("(");
            if (iPos <= 0)
                iPos = sSection.lastIndexOf(")");
            // With no break character the piece is cut at full width. Math.max keeps iPos at 0
            // when iMaxLineWidth is 0, so each pass still consumes one character and the loop
            // ends.
            if (iPos <= 0)
                iPos = Math.max(sSection.length() - 1, 0);
            sNewString += sOldString.substring(0, iPos + 1) + "\n";
            sOldString = sOldString.substring(iPos + 1);
        }
        // The final remainder fits the width and is appended without a trailing \n.
        sNewString = sNewString + sOldString;
        return sNewString;
    }
    
	/**
	 * Demonstrates the wrapping on a long sample text that mixes explicit \n breaks with very long
	 * lines.
	 */
	public static void main(String[] args) {
		String html = "{java.runtime.name=\n" +
				"Java(TM) 2 Runtime Environment, \n" +
				"Standard Edition, sun.boot.library.path=C:\\\\Program Files\\\\Java\\\\j2re1.4.2_06\\\\bin, java.vm.version=1.4.2_06-b03, java.vm.vendor=Sun Microsystems Inc., java.vendor.url=http://java.sun.com/, path.separator=;, java.vm.name=Java HotSpot(TM) Client VM, file.encoding.pkg=sun.io, user.country=CN, sun.os.patch.level=Service Pack 4, java.vm.specification.name=Java Virtual Machine Specification, user.dir=F:\\\\code\\nms_mBoss4.1.02_1229, java.runtime.version=1.4.2_06-b03, java.awt.graphicsenv=sun.awt.Win32GraphicsEnvironment, java.endorsed.dirs=C:\\Program Files\\Java\\j2re1.4.2_06\\lib\\endorsed, os.arch=x86, java.io.tmpdir=C:\\DOCUME~1\\user01\\LOCALS~1\\Temp\\, line.separator=, \n" +
				"java.vm.specification.vendor=Sun Microsystems Inc., user.variant=, os.name=Windows 2000, sun.java2d.fontpath=, java.library.path=C:\\Program Files\\Java\\j2re1.4.2_06\\bin;.;C:\\WINNT\\system32;C:\\WINNT;d:\\sybase\\OLEDB;d:\\sybase\\ODBC;d:\\sybase\\OCS-12_5\\lib3p;d:\\sybase\\OCS-12_5\\dll;d:\\sybase\\OCS-12_5\\bin;d:\\sybase\\JS-12_5\\bin;\\\\172.19.64.224\\opt\\share\\Software\\CPP;D:\\oracle\\ora81\\bin;C:\\Program Files\\Oracle\\jre\\1.1.7\\bin;C:\\WINNT\\system32;C:\\WINNT;C:\\WINNT\\System32\\Wbem;C:\\j2sdk1.4.2_06\\lib;C:\\j2sdk1.4.2_06\\bin;C:\\j2sdk1.4.2_05;d:\\jakarta-ant-1.5.1\\bin;C:\\Program Files\\cvsnt;C:\\Program Files\\Rational\\ClearCase\\bin;C:\\Program Files\\Rational\\common;C:\\Program Files\\Microsoft Visual Studio\\Common\\Tools\\WinNT;C:\\Program Files\\Microsoft Visual Studio\\Common\\MSDev98\\Bin;C:\\Program Files\\Microsoft Visual Studio\\Common\\Tools;C:\\Program Files\\Microsoft Visual Studio\\VC98\\bin;C:\\Program Files\\Microsoft SQL Server\\80\\Tools\\Binn\\;C:\\Program Files\\Microsoft Visual Studio\\Common\\Tools\\WinNT;C:\\Program Files\\Microsoft Visual Studio\\Common\\MSDev98\\Bin;C:\\Program Files\\Microsoft Visual Studio\\Common\\Tools;C:\\Program Files\\Microsoft Visual Studio\\VC98\\bin;, java.specification.name=Java Platform API Specification, java.class.version=48.0, java.util.prefs.PreferencesFactory=java.util.prefs.WindowsPreferencesFactory, os.version=5.0, user.home=C:\\Documents and Settings\\user01, user.timezone=, java.awt.printerjob=sun.awt.windows.WPrinterJob, file.encoding=GBK, java.specification.version=1.4, java.class.path=F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\Eclipse_Temp;C:\\j2sdk1.4.2_06\\lib\\dt.jar;C:\\j2sdk1.4.2_06\\lib\\tools.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\lib\\activation.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\lib\\AdventNetSAS.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\lib\\AdventNetSnmp.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\lib\\classes12.zip;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\lib\\concurrent.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\lib\\javax.servlet.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\lib\\jdom.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\lib\\jmxri.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\lib\\jmxtools.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\lib\\log4j-1.2.7.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\lib\\Mail.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\lib\\mppFwk.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\lib\\mysql-connector-java-3.0.14-production-bin.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\lib\\nbicore.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\lib\\nsclient.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\lib\\rowset.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\lib\\smppapi.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\lib\\sysman_cmdProcess.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\lib\\sysman_lmsm.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\lib\\sysman_moHandler.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\lib\\sysman_moService.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\lib\\sysman_PingSvr.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\lib\\sysman_pmTCA.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\lib\\sysman_server_common.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\lib\\sysman_SNMPProcess.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\lib\\sysman_sysLog.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\lib\\sysman_xmlSockSvr.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\lib\\tomcat331.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\lib\\unms_lm_sm.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\lib\\uns.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\lib\\xerces.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\lib\\xmlParserAPIs.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\guijars\\start\\sysman_gui_topo.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\guijars\\JbcBeans.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\guijars\\JbcGrid.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\guijars\\jbcl.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\guijars\\jtgoall.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\guijars\\jviewsall.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\guijars\\kunststoff.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\guijars\\logging.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\src\\server\\moLoad\\lib\\Ant\\ant.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\src\\server\\moLoad\\lib\\Ant\\optional.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\src\\server\\moLoad\\lib\\Ant\\xercesImpl.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\src\\server\\moLoad\\lib\\Ant\\xml-apis.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\src\\server\\moLoad\\lib\\Common_UTGraph.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\src\\server\\moLoad\\lib\\jaxp.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\src\\server\\moLoad\\lib\\JbcBeans.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\src\\server\\moLoad\\lib\\jgoodies.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\src\\server\\moLoad\\lib\\jgraph.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\src\\server\\moLoad\\lib\\sybase_jconn2.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\src\\server\\moLoad\\lib\\velocity-1.4.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\src\\server\\moLoad\\lib\\velocity-dep-1.4.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\lib\\sysman_rmiSvr.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\lib\\sysman_smsEmailSend.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\lib\\sysman_TomcatSvr.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\lib\\sysman_gui_PM.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\guijars\\jcommon-1.0.0.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\guijars\\jfreechart-1.0.0.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\lib\\sysman_FM.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\guijars\\JavaHelp\\jh.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\guijars\\JavaHelp\\jhall.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\guijars\\JavaHelp\\jhbasic.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\guijars\\JavaHelp\\jsearch.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\guijars\\sysman_common.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\guijars\\inmsct.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\guijars\\sysman_gui_common.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\lib\\commons-logging.jar;F:\\code\\nms_mBoss4.1.02_1229\\nms_mBoss\\lib\\jre_boost14.jar, user.name=user01, java.vm.specification.version=1.0, java.home=C:\\Program Files\\Java\\j2re1.4.2_06, sun.arch.data.model=32, user.language=zh, java.specification.vendor=Sun Microsystems Inc., awt.toolkit=sun.awt.windows.WToolkit, java.vm.info=mixed mode, java.version=1.4.2_06, java.ext.dirs=C:\\Program Files\\Java\\j2re1.4.2_06\\lib\\ext, sun.boot.class.path=C:\\Program Files\\Java\\j2re1.4.2_06\\lib\\rt.jar;C:\\Program Files\\Java\\j2re1.4.2_06\\lib\\i18n.jar;C:\\Program Files\\Java\\j2re1.4.2_06\\lib\\sunrsasign.jar;C:\\Program Files\\Java\\j2re1.4.2_06\\lib\\jsse.jar;C:\\Program Files\\Java\\j2re1.4.2_06\\lib\\jce.jar;C:\\Program Files\\Java\\j2re1.4.2_06\\lib\\charsets.jar;C:\\Program Files\\Java\\j2re1.4.2_06\\classes, java.vendor=Sun Microsystems Inc., file.separator=\\, java.vendor.url.bug=http://java.sun.com/cgi-bin/bugreport.cgi, sun.io.unicode.encoding=UnicodeLittle, sun.cpu.endian=little, sun.cpu.isalist=pentium i486 i386}";
		// showMessageDialog blocks until the dialog closes; System.exit then ends the JVM, which
		// the AWT event thread would otherwise keep running.
		UTOptioinPanel.showMessageDialog(null, html);
		System.exit(0);
	}
}
