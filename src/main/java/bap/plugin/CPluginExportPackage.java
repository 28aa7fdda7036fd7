/*
 * Serializable plugin export package that declares no fields of its own.
 */
package bap.plugin;

import java.io.Serializable;

/**
 * 插件导出发布包.
 */
public class CPluginExportPackage implements Serializable {

    private static final long serialVersionUID = -6093402417712291863L;
}
