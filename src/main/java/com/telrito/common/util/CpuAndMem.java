package com.telrito.common.util;

import java.io.Serializable;

/**
 * CPU 内存 信息
 */
public class CpuAndMem implements Serializable{

    /**
     * Serialize version UID
     */
    private static final long serialVersionUID = -4463887469228896948L;

    /**
     * 进程CPU占用
     */
    public double procCpu;

    /**
     * 系统CPU占用
     */
    public double sysCpu;

    /**
     * 系统剩余内存
     */
    public long freeSysMem;

    /**
     * 系统总内存
     */
    public long totalSysMem;


    /**
     * 获取进程CPU占用
     *
     * @return cpu占用
     */
    public double getProcCpu() {
        return procCpu;
    }

    /**
     * 进程CPU占用
     *
     * @param procCpu cpu占用
     */
    public void setProcCpu(double procCpu) {
        // Fields are public and setters apply no range or unit check, so any value can be stored.
        this.procCpu = procCpu;
    }

    /**
     * 系统CPU占用
     *
     * @return system cpu
     */
    public double getSysCpu() {
        return sysCpu;
    }

    /**
     * 系统CPU占用
     *
     * @param sysCpu the sys cpu
     */
    public void setSysCpu(double sysCpu) {
        this.sysCpu = sysCpu;
    }

    /**
     * 系统剩余内存
     *
     * @return freeSystemMem 系统剩余内存
     */
    public long getFreeSysMem() {
        return freeSysMem;
    }

    /**
     * 系统剩余内存
     *
     * @param freeSysMem 系统剩余内存
     */
    public void setFreeSysMem(long freeSysMem) {
        this.freeSysMem = freeSysMem;
    }

    /**
     * 系统总内存
     *
     * @return long
     */
    public long getTotalSysMem() {
        return totalSysMem;
    }

    /**
     * 系统总内存
     *
     * @param totalSysMem 系统总内存
     */
    public void setTotalSysMem(long totalSysMem) {
        this.totalSysMem = totalSysMem;
    }

    /**
     * 格式化：进程cpu/系统cpu(freeSystemMem/totalSystemMem)
     * @return string
     */
    @Override
    public String toString() {
        // For example, procCpu 0.5, sysCpu 0.25, free 1024 and total 4096 give
        // "0.5/0.25(1024/4096)".
        return getProcCpu() + "/" + getSysCpu() + "(" + getFreeSysMem() + "/" + getTotalSysMem() + ")";
    }
}
