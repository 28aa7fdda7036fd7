package com.telrito.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import com.telrito.common.util.concurrent.LVConcurrentHashMap;
import com.telrito.common.util.functions.F1;
import com.telrito.ms.tool.CmnUtil;

/**
 * Properties held as a concurrent String map, with typed getters. A key can carry a callback
 * that runs when a loaded file sets it, e.g. to load the files it names.
 */
public class PropFileTools extends LVConcurrentHashMap<String, String> {
	private static final long serialVersionUID = -2365404215093232733L;

	public interface AdvanceIncludeCB {
		void invoke(PropFileTools prop, String key, String value, boolean fromXML) throws IOException;
	}

	private final Map<String, AdvanceIncludeCB> advanceCBs = new LinkedHashMap<>();

	public void setAdvanceCBByKey(String key, AdvanceIncludeCB cb) {
		advanceCBs.put(key, cb);
	}

	/** Reads properties text; a key with a callback runs it after the whole text is in. */
	public void load(InputStream in) throws IOException {
		Properties p = new Properties();
		p.load(in);
		for (String key : p.stringPropertyNames()) {
			put(key, p.getProperty(key));
		}
		for (Map.Entry<String, AdvanceIncludeCB> ent : advanceCBs.entrySet()) {
			String value = p.getProperty(ent.getKey());
			if (value != null) {
				ent.getValue().invoke(this, ent.getKey(), value, false);
			}
		}
	}

	public String getProperty(String key) {
		return get(key);
	}

	public String getProperty(String key, String dft) {
		String v = get(key);
		return v == null ? dft : v;
	}

	/** A null value removes the key. */
	public void setProperty(String key, Object value) {
		put(key, value == null ? null : value.toString());
	}

	/** The key's value, else the generator's value for it (which is not stored). */
	public String getOrDefault(String key, F1<String, String> generator) {
		String v = get(key);
		return v == null ? generator.f(key) : v;
	}

	/** The entries under "prefix.", with the prefix taken off their keys. */
	public Map<String, String> getMapValueFrom(String prefix) {
		String p = prefix + ".";
		Map<String, String> map = new LinkedHashMap<>();
		for (Map.Entry<String, String> ent : entrySet()) {
			if (ent.getKey() instanceof String && ent.getKey().startsWith(p)) {
				map.put(ent.getKey().substring(p.length()), ent.getValue());
			}
		}
		return map;
	}

	public Integer getInt(String key) {
		String v = get(key);
		return v == null ? null : CmnUtil.getInteger(v);
	}

	public int getInt(String key, int dft) {
		return CmnUtil.getInteger(get(key), dft);
	}

	public Long getLong(String key) {
		String v = get(key);
		return v == null ? null : CmnUtil.getLong(v);
	}

	public long getLong(String key, long dft) {
		return CmnUtil.getLong(get(key), dft);
	}

	public Short getShort(String key) {
		String v = get(key);
		return v == null ? null : CmnUtil.getShort(v);
	}

	public short getShort(String key, short dft) {
		String v = get(key);
		try {
			return v == null ? dft : CmnUtil.getShort(v);
		} catch (RuntimeException e) {
			return dft;
		}
	}

	public Byte getByte(String key) {
		String v = get(key);
		return v == null ? null : CmnUtil.getByte(v);
	}

	public byte getByte(String key, byte dft) {
		String v = get(key);
		try {
			return v == null ? dft : CmnUtil.getByte(v);
		} catch (RuntimeException e) {
			return dft;
		}
	}

	public Float getFloat(String key) {
		String v = get(key);
		return v == null ? null : CmnUtil.getFloat(v);
	}

	public float getFloat(String key, float dft) {
		return CmnUtil.getFloat(get(key), dft);
	}

	public Double getDouble(String key) {
		String v = get(key);
		return v == null ? null : CmnUtil.getDouble(v);
	}

	public double getDouble(String key, double dft) {
		return CmnUtil.getDouble(get(key), dft);
	}

	public Boolean getBoolean(String key) {
		String v = get(key);
		return v == null ? null : CmnUtil.getBoolean(v);
	}

	public boolean getBoolean(String key, boolean dft) {
		return CmnUtil.getBoolean(get(key), dft);
	}
}
