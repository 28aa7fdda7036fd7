/*
 * A serializable record of a pool's name, display label, size, waiting count and a ranking in its
 * queue, which printInfo turns into one localized text line.
 */
package com.telrito.client.util.CmnEvent;

import com.telrito.common.util.SrvRes;

import java.io.Serializable;

public class CmnThreadPoolInfo implements Serializable{
	private static final long serialVersionUID = 3392235314339903222L;
	String _poolName       = null;
    String _poolLabel      = null;
    int    _poolSize       = 0;
    int    _poolWaiting    = 0;
    /**
     * -1 means no ranking, and printInfo then leaves out the ranking part.
     */
    int    _poolRanking    = -1;
    
    public String getPoolName() {
        return _poolName;
    }
    public void setPoolName(String poolName) {
        this._poolName = poolName;
    }
    public String getPoolLabel() {
        return _poolLabel;
    }
    public void setPoolLabel(String poolLabel) {
        this._poolLabel = poolLabel;
    }
    public int getPoolSize() {
        return _poolSize;
    }
    
    public void setPoolSize(int iSize){
        _poolSize=iSize;
    }
    public int getPoolWaiting() {
        return _poolWaiting;
    }
    public void setPoolWaiting(int poolWaiting) {
        this._poolWaiting = poolWaiting;
    }
    public int getPoolRanking() {
        return _poolRanking;
    }
    public void setPoolRanking(int poolRanking) {
        this._poolRanking = poolRanking;
    }
    
    public String printInfo(){
        String desc="";
        // The ranking is shown only when it is 0 or more, something waits, and ranking <= waiting.
        // Ranking 3 with 8 waiting adds " (Ranking : 3/8)" with the words localized; ranking 9
        // with 8 waiting is left out.
        if (getPoolRanking() >= 0 && getPoolWaiting() > 0 && getPoolRanking() <= getPoolWaiting()) {
            desc = " ("+SrvRes.getString("Ranking")+" : " + getPoolRanking() + "/" + getPoolWaiting()+")";
        }
        return SrvRes.getString("Queue Name") + " : " + getPoolLabel()  +desc;
    }
}
