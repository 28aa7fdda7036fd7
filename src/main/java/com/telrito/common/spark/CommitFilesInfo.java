/*
 * Carries code for submission as one of three kinds: Java and Scala source maps, a Python pair, or
 * jar data, each with dependency files as bytes keyed by name. The constructor used fixes the
 * type, and the fields of the other kinds stay null, so callers should test isScalaType, isPyType
 * or isJarType before reading getters. Every constructor replaces a null dependency map with an
 * empty LinkedHashMap, so getDepencdeFiles never returns null. Maps passed in are stored as given,
 * not copied.
 */
package com.telrito.common.spark;

import com.telrito.common.util.Pair;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommitFilesInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * There is no Java-only value; Java and Scala sources share ScalaFiles.
	 */
	public static enum FileTypeInfo {
		ScalaFiles, PythonFiles, JarFile
	}

	private final Map<String, String> _javaFiles;
	private final Map<String, String> _scalaFiles;
	private final Pair<String, String> _pyFiles;
	private final String _jarData;
	private final Map<String, byte[]> _DepencdeFiles;

	private final FileTypeInfo _type;

	public String getJarData() {
		return _jarData;
	}

	public Map<String, byte[]> getDepencdeFiles() {
		return _DepencdeFiles;
	}

	/**
	 * Yields a Scala-type instance with empty Java, Scala and dependency maps.
	 */
	public CommitFilesInfo() {
		this._javaFiles = new LinkedHashMap<>();
		this._scalaFiles = new LinkedHashMap<>();
		this._DepencdeFiles = new LinkedHashMap<>();
		this._pyFiles = null;
		this._jarData = null;
		this._type = FileTypeInfo.ScalaFiles;
	}

	public CommitFilesInfo(Map<String, String> javaFiles, Map<String, String> scalaFiles) {
		this(javaFiles, scalaFiles, null);
	}

	/**
	 * javaFiles and scalaFiles are kept as passed and may be null.
	 */
	public CommitFilesInfo(Map<String, String> javaFiles, Map<String, String> scalaFiles,
			Map<String, byte[]> depencdeFiles) {
		this._javaFiles = javaFiles;
		this._scalaFiles = scalaFiles;
		this._DepencdeFiles = depencdeFiles == null ? new LinkedHashMap<>() : depencdeFiles;
		this._pyFiles = null;
		this._jarData = null;
		this._type = FileTypeInfo.ScalaFiles;
	}

	public CommitFilesInfo(Pair<String, String> pyFiles, Map<String, byte[]> depencdeFiles) {
		this._javaFiles = null;
		this._scalaFiles = null;
		this._DepencdeFiles = depencdeFiles == null ? new LinkedHashMap<>() : depencdeFiles;
		this._pyFiles = pyFiles;
		this._jarData = null;
		this._type = FileTypeInfo.PythonFiles;
	}

	public CommitFilesInfo(String jarData) {
		this(jarData, null);
	}

	/**
	 * A null dependency map becomes empty; jarData itself is stored without checks.
	 */
	public CommitFilesInfo(String jarData, Map<String, byte[]> depencdeFiles) {
		this._javaFiles = null;
		this._scalaFiles = null;
		this._pyFiles = null;
		this._jarData = jarData;
		this._type = FileTypeInfo.JarFile;
		this._DepencdeFiles = depencdeFiles == null ? new LinkedHashMap<>() : depencdeFiles;
	}

	public FileTypeInfo getType() {
		return _type;
	}

	public Map<String, String> getJavaFiles() {
		return _javaFiles;
	}

	public Map<String, String> getScalaFiles() {
		return _scalaFiles;
	}

	public Pair<String, String> getPyFiles() {
		return _pyFiles;
	}

	public boolean isScalaType() {
		return this._type == FileTypeInfo.ScalaFiles;
	}

	public boolean isJarType() {
		return this._type == FileTypeInfo.JarFile;
	}
	
	public boolean isPyType() {
		return this._type == FileTypeInfo.PythonFiles;
	}
	
}
