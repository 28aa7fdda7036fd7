/*
 * Backs the inherited _localProp with a properties file. reload replaces its contents from disk
 * and records the file's timestamp, reloadIfChanged reloads only when the file is newer, and save
 * writes the current values back.
 */
package com.telrito.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileConfig extends ConfigProperty {
    private static final long serialVersionUID = -158024637426703958L;
    String _sFilePath = "";
    long _lastModif = -1;

    public FileConfig(String sFilePath) throws Exception {
        _sFilePath = sFilePath;
        try {
            reload();
        } catch (FileNotFoundException fileNotFound) {
            ToolUtilities.createFile(_sFilePath, "");
        }
    }

    public synchronized boolean reloadIfChanged() throws Exception {
        File file = new File(_sFilePath);
        long lastModif = file.lastModified();

        if (lastModif > _lastModif) {
            reload();
            return true;
        } else
            return false;
    }

    public synchronized void reload() throws Exception {
        InputStream in = null;
        try {
            File flProp = new File(_sFilePath);
            _lastModif = flProp.lastModified();
            in = new FileInputStream(flProp);
            _localProp.clear();
            _localProp.load(in);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    public synchronized void save() throws Exception {
        save("");
    }

    public synchronized void save(String sComment) throws Exception {
        OutputStream out = null;
        try {
            File flProp = new File(_sFilePath);
            // save leaves _lastModif unchanged, so the next reloadIfChanged reloads the file just
            // written.
            out = new FileOutputStream(flProp);
            _localProp.store(out, sComment);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }
}
