/*
 * Builds display text from a RunLog: format joins the environment info, the RC prepare time or a
 * still-preparing notice, one status line plus trace per exe, and the extend info. formatMemo
 * keeps only the environment info and the status lines, and formatPureTrace keeps only the traces.
 * Every status line comes from formatExe, which picks running, error or finished wording through
 * SrvRes. The pieces are joined with newlines, and a null log yields an empty string.
 */
package com.telrito.common.util.ServerRPC;

import com.telrito.common.util.SrvRes;
import com.telrito.common.util.ToolUtilities;

import java.util.Map;

/**
 * 主要功能：
 * 将RunLog格式化为用于显示的info字符串
 * 
 */
public class RunLogFormater
{

    /**
     * 根据环境信息、RC预处理时间、各exe状态及trace、扩展信息生成完整文本
     */
    public String format(RunLog runlog)
    {
        String sRet = "";
        if (runlog == null)
            return sRet;
		if (runlog.getEnvInfo() != null)
			sRet+=runlog.getEnvInfo();
        // A prepare time of zero or less counts as not yet done, so the still-preparing text is
        // shown instead of a millisecond figure.
        if (runlog.getRcPrepareTime() > 0) // 预处理已经完毕
            sRet += "\n" + SrvRes.getString("RC Prepare Time") + " : " + runlog.getRcPrepareTime() + "ms";
        else
            sRet += "\n" + SrvRes.getString("Is Preparing Runtime Environment Now") + " .......";

        // With no exes the method returns here, so the extend info is not appended and the text
        // ends at the prepare line.
        if (ToolUtilities.isObjectEmpty(runlog.getListRunnExe()))
            return sRet;
        for (RunningExeIntf exe1 : runlog.getListRunnExe())
        {
            // sRet is already non-empty after the prepare line, so each exe block starts on its
            // own line.
            if (!ToolUtilities.isStringEmpty(sRet))
                sRet += "\n";
            sRet += formatExe(exe1);
            String sTmp = exe1.getTrace();
            if (!ToolUtilities.isStringEmpty(sTmp))
                sRet += "\n" + sTmp;
        }
        
        String sExtInfo = formatExtendInfo(runlog);
        if (!ToolUtilities.isStringEmpty(sExtInfo))
			sRet += "\n" + sExtInfo;
        
        return sRet;
    }

    /**
     * 生成仅包括各exe的trace信息的内容
     */
    public String formatPureTrace(RunLog log)
    {
        return formatPureTrace(log, true);
    }

    /**
     * A newline is added before each exe once sRet is non-empty, even when that exe's trace is
     * empty; in that case two newlines end up next to each other.
     */
    public String formatPureTrace(RunLog log, boolean withTraceTime)
    {
        String sRet = "";
        if (log == null)
            return sRet;
        if (ToolUtilities.isObjectEmpty(log.getListRunnExe()))
            return sRet;
        for (RunningExeIntf exe : log.getListRunnExe())
        {
            if (!ToolUtilities.isStringEmpty(sRet))
                sRet += "\n";
            String sTmp = exe.getTrace(withTraceTime);
            if (!ToolUtilities.isStringEmpty(sTmp))
                sRet +=sTmp;
        }
        return sRet;
    }

    /**
     * 格式化输出扩展信息
     */
    public String formatExtendInfo(RunLog runlog)
    {
        String sRet = "";
        // A null log or a null map yields an empty string. Each entry becomes a header line
        // holding the quoted key, with its value on the next line; for example, key "sql" with
        // value "x" gives the header [===== "sql" =====] followed by x.
        Map<String, String> lst = runlog == null ? null : runlog.getExtendInfo();
        if (lst == null)
            return sRet;
        for (Map.Entry<String, String> sm : lst.entrySet())
        {
        	if (!ToolUtilities.isStringEmpty(sRet))
        		sRet += "\n";               
        	String sName = "[===== \"" + sm.getKey() + "\" =====]  ";
        	String sTrace = sm.getValue();
            sRet += sName + "\n" + sTrace;
        }
        return sRet;
    }

    /**
     * 简要格式化：仅包括环境信息及各exe的状态行
     */
    public String formatMemo(RunLog runlog)
    {
        String sRet = "";
        if (runlog == null)
            return sRet;
        if (runlog.getEnvInfo() != null)
			sRet+=runlog.getEnvInfo();
        if (ToolUtilities.isObjectEmpty(runlog.getListRunnExe()))
            return sRet;
        for (RunningExeIntf exe1 : runlog.getListRunnExe())
        {
            if (!ToolUtilities.isStringEmpty(sRet))
                sRet += "\n";
            sRet += formatExe(exe1);
        }
        return sRet;
    }

    /**
     * 格式化指定exe生成单行文本(包括exe名称、状态以及起止时间)
     */
    public String formatExe(RunningExeIntf exe)
    {
        // Running is checked before error. The error and finished branches differ only in their
        // label, and elapsed time is end minus start; for example, start 1000 and end 1250 give
        // 250ms.
        String sName = "[===== \"" + exe.getExeNameText() + "\" =====]  ";
        if (exe.isRunning())
            return sName + SrvRes.getString("Is Running") + "(" + SrvRes.getString("Run Time") + " : "
                    + ToolUtilities.time2String(exe.getStartTime(), false) + ")";
        else if (exe.isError())
            return sName + SrvRes.getString("Exception") + "("
                    + ToolUtilities.time2String(exe.getStartTime(), false) + "  --  "
                    + ToolUtilities.time2String(exe.getEndTime(), false) + ",  "
                    + (exe.getEndTime() - exe.getStartTime()) + "ms" + ")";
        else
            return sName + SrvRes.getString("Finished") + "("
                    + ToolUtilities.time2String(exe.getStartTime(), false) + "  --  "
                    + ToolUtilities.time2String(exe.getEndTime(), false) + ",  "
                    + (exe.getEndTime() - exe.getStartTime()) + "ms" + ")";
    }

}
