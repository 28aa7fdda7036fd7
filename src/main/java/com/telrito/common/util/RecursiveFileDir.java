/*
 * Lists or deletes files below a root directory, walking sub-directories depth first and filtering
 * by file extension. Paths travel between recursion levels relative to the root: each File path
 * has the root stripped by getRelativePathFileName and is joined to the root again on the next
 * call. The filter always admits directories so the walk can descend, and admits files whose
 * extension appears in the given pattern. Listed paths use '/' as separator.
 */
package com.telrito.common.util;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

/**
 * for recursive directory.
 *
 */
public class RecursiveFileDir {

    String _rootDir = "";

    /**
     * @param rootDir
     *            the root directory
     */
    public RecursiveFileDir(String rootDir) {
        _rootDir = rootDir;
    }

    /**
     * get the recursive directory
     *
     * @param subdir
     * @param filesubfix
     * @return
     */
    public ArrayList<String> getAllSubFile(String subdir, String filesubfix) {
        ArrayList<String> myRet = new ArrayList<String>();
        // e.g. root "/data" and subdir "logs" give "/data/logs". A path that is not a directory
        // yields an empty list.
        String tempDir = _rootDir + File.separator + subdir;
        File rootFile = new File(tempDir);
        if (rootFile.isDirectory()) {
            CustomFileFilter filefilter = new CustomFileFilter(filesubfix);
            File[] allsubFile = rootFile.listFiles(filefilter);
            for (int i = 0; i < allsubFile.length; i++) {
                String pathname = allsubFile[i].getPath();
                String raletivepath = getRelativePathFileName(pathname);
                if (allsubFile[i].isFile()) {
                    // Backslashes become '/' so Windows results have the same form as Unix ones,
                    // e.g. "logs\a.txt" becomes "logs/a.txt".
                    myRet.add(raletivepath.replace('\\', '/'));
                } else {
                    // Recurses with the root-relative path of the sub-directory, so nested results
                    // keep their full path from the root.
                    ArrayList<String> tempret = getAllSubFile(raletivepath, filesubfix);
                    for (int k = 0; k < tempret.size(); k++) {
                        myRet.add(tempret.get(k).replace('\\', '/'));
                    }
                }
            }
        }
        return myRet;
    }

    // Deletes the matching files under the sub directory recursively
    public void removeAllSubFile(String subdir, String filesubfix) {
        String tempDir = _rootDir + File.separator + subdir;
        File rootFile = new File(tempDir);
        if (rootFile.isDirectory()) {
            CustomFileFilter filefilter = new CustomFileFilter(filesubfix);
            File[] allsubFile = rootFile.listFiles(filefilter);
            for (int i = 0; i < allsubFile.length; i++) {
                String pathname = allsubFile[i].getPath();
                String raletivepath = getRelativePathFileName(pathname);
                if (allsubFile[i].isFile()) {
                    allsubFile[i].delete();
                } else {
                    removeAllSubFile(raletivepath, filesubfix);
                }
            }
        }
    }

    class CustomFileFilter implements FileFilter {

        String _filesubfix = "";

        public CustomFileFilter(String _filesubfix) {
            this._filesubfix = _filesubfix;
        }

        @Override
        public boolean accept(File pathname) {
            String name = pathname.getName();
            // Directories always pass, whatever the pattern, so the walk can reach files below
            // them.
            if (pathname.isDirectory()) {
                return true;
            }

            // An empty pattern or "*" admits every file.
            if (_filesubfix.equals("") || _filesubfix.equals("*")) {
                return true;
            }

            int IndexOfDot = name.lastIndexOf(".");
            if (IndexOfDot != -1) {
                String filesubfix = name.substring(IndexOfDot + 1);
                // Matches by substring of the pattern, so "txt,log" admits both .txt and .log
                // files. Any part of an extension name matches as well, e.g. the pattern "html"
                // also admits ".htm".
                if (_filesubfix.indexOf(filesubfix) != -1) {
                    return true;
                }
            }

            return false;
        }

    }

    /**
     * Get the relative path
     *
     * @param pathfilename
     * @return
     */
    private String getRelativePathFileName(String pathfilename) {
        // Strips _rootDir plus a following separator character, if any, and expects the path to start with
        // _rootDir. For example, root "/data" and "/data/logs/a.txt" give "logs/a.txt".
        int start = _rootDir.length();
        // The bounds check keeps charAt from running past a path that is no longer than the root.
        if (start < pathfilename.length()
                && (pathfilename.charAt(start) == '/' || pathfilename.charAt(start) == '\\')) {
            start++;
        }
        return pathfilename.substring(start);
    }

    public void printAll() {

    }

    public static void main(String[] argvs) {

        // Prints the .txt files under D:\logs, each relative to D:\, e.g. "logs/a.txt".
        RecursiveFileDir dd = new RecursiveFileDir("D:\\");
        ArrayList<String> a = dd.getAllSubFile("logs", "txt");
        for (int i = 0; i < a.size(); i++) {
            System.out.println(a.get(i).toString());
        }

    }

}
