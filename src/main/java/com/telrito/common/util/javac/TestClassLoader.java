/*
 * Manually exercises LvClassLoader. Loaders tagged 1 and 2 each read the same core jar. A third
 * loader calls replaceBasic with the first loader and adds a studio jar. The program then prints
 * the defining loader of classes loaded through the third loader, loading one name twice.
 */
package com.telrito.common.util.javac;

import com.telrito.ms.tool.CmnUtil;

public class TestClassLoader {

	public static void main(String[] args) throws Exception {
		String cls = "fe.cmn.widget.RectDto";
		String cls2 = "fe.cmn.studio.ability.NewDesignerCell";
		LvClassLoader loaderA = new LvClassLoader().setTag(1L);
		loaderA.addFilePath("d:/fe_core__core.jar");

		LvClassLoader loaderB = new LvClassLoader().setTag(2L);
		loaderB.addFilePath("d:/fe_core__core.jar");

		LvClassLoader loaderTotal = new LvClassLoader().replaceBasic(loaderA).setTag(33L);
		loaderTotal.addFilePath("d:/fe_core__studio.jar");

		Class clzz = loaderTotal.loadClass(cls);
		CmnUtil.out(clzz.getClassLoader());
		CmnUtil.out(loaderTotal.loadClass(cls2).getClassLoader());
		Class clzz2 = loaderTotal.loadClass(cls);
		CmnUtil.out(clzz2.getClassLoader());
	}

}
