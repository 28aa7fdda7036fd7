package crpc;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * What travels in place of an RPC container: its fields by name, and its items or entries.
 */
public class CRpcDataWrapper extends HashMap<String, Object> {
	private static final long serialVersionUID = -4503019394874212250L;

	Class dataClass;
	Collection listData;
	Map mapData;

	public CRpcDataWrapper() {
	}

	public CRpcDataWrapper(Class dataClass) {
		this.dataClass = dataClass;
	}

	public Class getDataClass() {
		return dataClass;
	}

	public Collection getListData() {
		return listData;
	}

	public void setListData(Collection listData) {
		this.listData = listData;
	}

	public Map getMapData() {
		return mapData;
	}

	public void setMapData(Map mapData) {
		this.mapData = mapData;
	}
}
