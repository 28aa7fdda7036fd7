/*
 * Runs one fixed SVN round trip through SVNClient. It checks out a repository into a local folder,
 * writes a file and adds and commits it, then deletes the file, writes it again with new text,
 * re-adds it and commits from the root folder.
 */
package com.common.svn.tools;

import com.telrito.common.util.ToolUtilities;

import java.io.File;

public class tester {

	public static void test() throws Exception {
		SVNClient svn =  new SVNClient(System.getProperty("svn.user", "svn-user"), System.getProperty("svn.password", "<svn-password>"));
		svn.setDefaultEventHandler(SVNClient.DefaultOutputHandler);
		svn.checkout("svn://svn.example/test1",new File("E://test1"), false);
		
		File rootFolder = new File("E://test1");
		File testFile = new File("E://test1/testFolder/test.txt");
						 
						
		ToolUtilities.saveFile(testFile.getAbsolutePath(), "lala", "UTF-8", false);
		svn.addFile(testFile);
		
		svn.commit("", rootFolder);
		
		svn.delete(testFile);
		
		ToolUtilities.saveFile(testFile.getAbsolutePath(), "lala2", "UTF-8", false);
		svn.addFile(testFile);
		svn.commit("", rootFolder);

	}
	
	public static void main(String[] args) {
		try {
			test();
		}
		catch(Exception exp) {
			exp.printStackTrace();
		}
	}
}
