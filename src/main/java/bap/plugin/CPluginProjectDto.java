/*
 * Serializable plugin project, the result of an export, with no fields.
 */
package bap.plugin;

import java.io.Serializable;

/**
 * 插件工程(导出发布的结果).
 */
public class CPluginProjectDto implements Serializable {

    private static final long serialVersionUID = 2931866251178532915L;
}
