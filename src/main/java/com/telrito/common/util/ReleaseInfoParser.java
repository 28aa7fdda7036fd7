/*
 * Loads server release information from an XML configuration file, by default the application root
 * plus conf/version.conf. It exposes that information through getters, a regenerated XML string
 * and a Properties object. Construction reads the file into a dom4j root element with
 * initRootNode, then fileParser copies the Server children into fields and pushes the server
 * language and country into CNClientUtil. A single lazily created instance is served by
 * getInstance and rebuilt by reload, while createAnotherParser builds independent parsers for
 * other files. Any read or parse failure surfaces from the constructor as RuntimeException.
 */
package com.telrito.common.util;

import com.telrito.client.util.CNClientUtil;

import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

import org.dom4j.Element;

public class ReleaseInfoParser {
	public final static String inputXMLFile = "conf/version.conf";
	private Element theRootNode = null;

	//From the version.conf
	private String serverVersion;
	private String serverLanguage;//Which language is used by the server
	private String serverCountry; //Which country is used by the server
	private String ServerRunModel;
	private String ProductName="Application";
	
	/**
	 * These defaults are kept when BuildLanguage or BuildCountry is absent from the file, so
	 * getBuildLangStr then returns "zh_CN".
	 */
	private String buildLanguage="zh"; //The server built for this language
	private String buildCountry="CN";  //The server built for this country
	
	private String minorVersion;
	private String newFeature;
	private String fixBug;

	/**
	 * Drops the shared instance and rereads the file at once. If parsing throws, _instance stays
	 * null and the next getInstance tries again.
	 */
	public static void reload(){
		_instance=null;
		getInstance();
	}

	//Singleton
	private static ReleaseInfoParser _instance = null;

	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public synchronized static ReleaseInfoParser getInstance() {
		if (_instance == null)
			_instance = new ReleaseInfoParser();
		return _instance;
	}

	/**创建root的DOM对象*/
	public void initRootNode(String inFile) {
		InputStream in = null;
		try {
			// Any failure, such as a missing or malformed file, is wrapped in RuntimeException and
			// aborts construction.
			theRootNode = XmlHandler.getXmlRootFromFile(inFile);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
				in = null;
			}
		}
	}//initRootNode

	private void fileParser() {
		try {
			// Server, Version, Language, Country and RunModel are required. If any is missing,
			// element() returns null, the resulting NullPointerException is wrapped in
			// RuntimeException, and construction fails.
			Element serverEle = theRootNode.element("Server");
			try {
				serverVersion  = serverEle.element("Version").getTextTrim();
				serverLanguage = serverEle.element("Language").getTextTrim();
				serverCountry  = serverEle.element("Country").getTextTrim();
				ServerRunModel = serverEle.element("RunModel").getTextTrim();
				
				//Set the server's default language to CNClientUtil
				CNClientUtil.setLanguage(serverLanguage);
				// Sets global state on every parse, including parsers made by createAnotherParser.
				// The values come straight from the file, without the checks in setServerLanguage
				// and setServerCountry.
				CNClientUtil.setCountry(serverCountry);
				
				//The language/country that this server know
				try {
					// These are read one after the other, so if BuildLanguage exists but
					// BuildCountry does not, buildLanguage is updated while buildCountry keeps
					// "CN".
					buildLanguage = serverEle.element("BuildLanguage").getTextTrim();
					buildCountry = serverEle.element("BuildCountry").getTextTrim();
				} catch (Exception exp) {
					System.err.println("Can't find build language in ReleaseInfo.xml");
				}
				
				try {
					// minorVersion stays null when the element is missing.
					minorVersion = serverEle.element("MinorVersion").getTextTrim();
				} catch (Exception exp) {
					System.err.println("Can't find Minor Version in ReleaseInfo.xml");
				}
				
				try {
					// Feature and Bug are children of the root, not of Server. Their text is kept
					// untrimmed except for one leading newline, so "\n- item\n" becomes "-
					// item\n".
					newFeature = theRootNode.element("Feature").getText();
					if (newFeature.startsWith("\n"))
						newFeature = newFeature.substring(1);
				} catch (Exception exp) {
					System.err.println("Can't find New Feature in ReleaseInfo.xml");
				}
				
				try {
					fixBug = theRootNode.element("Bug").getText();
					if (fixBug.startsWith("\n"))
						fixBug = fixBug.substring(1);
				} catch (Exception exp) {
					System.err.println("Can't find Fix Bug in ReleaseInfo.xml");
				}
				
				// Product is optional; without it ProductName stays "Application".
				Element elemProduct = serverEle.element("Product");
				if (elemProduct != null)
					ProductName = elemProduct.getTextTrim();
						
				return;
			} finally {
			}
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}//fileParser

	public String getLangStr() {
		return serverLanguage + "_" + serverCountry;
	}
	
	/**
	 * build language/country
	 */
	public String getBuildLangStr() {
		return buildLanguage + "_" + buildCountry;
	}

	public String getServerVersion() {
		return serverVersion;
	}

	/**
	 * Accepts only "en" or "zh", ignoring case, and stores the value unchanged, so "EN" stays
	 * "EN". A blank or any other value throws a checked Exception, and CNClientUtil is not
	 * updated.
	 */
	public void setServerLanguage(String sLang) throws Exception {
		if (sLang == null || sLang.trim().equals("")) {
			throw new Exception("Server language should not be empty");
		} else if (!sLang.equalsIgnoreCase("en") &&
				   !sLang.equalsIgnoreCase("zh")) {
			throw new Exception("Server language must be en or zh");
		} else {
			this.serverLanguage = sLang;
		}
	}
	public String getServerLanguage() {
		return serverLanguage;
	}

	/**
	 * Accepts only CN, TW or US, ignoring case, with the same blank handling and no CNClientUtil
	 * update.
	 */
	public void setServerCountry(String sCountry) throws Exception {
		if (sCountry == null || sCountry.trim().equals("")) {
			throw new Exception("Server country should not be empty");
		} else if (!sCountry.equalsIgnoreCase("CN") &&
				   !sCountry.equalsIgnoreCase("TW") &&
				   !sCountry.equalsIgnoreCase("US")) {
			throw new Exception("Server country must be US, CN or TW");
		} else {
			this.serverCountry = sCountry;
		}
	}
	public String getServerCountry() {
		return serverCountry;
	}
	public Locale getServerLocal() {
		return new Locale(getServerLanguage(), getServerCountry());
	}
	public String getBuildLanguage() {
		return buildLanguage;
	}
	
	public String getBuildCountry() {
		return buildCountry;
	}
	
	public String getServerRunModel() {
		return ServerRunModel;
	}

	public String getMinorVersion() {
		return minorVersion;
	}

	public String getNewFeatures() {
		return newFeature;
	}

	public String getFixBugs() {
		return fixBug;
	}
	
	/**
	 * Field initializers run before the constructor body, so this default is computed on every
	 * construction and then replaced by setConfFile with the path passed in.
	 */
	String sConfFile = MppContext.getRootDir()+inputXMLFile;
	private void setConfFile(String sFilePath) { sConfFile = sFilePath; }
	public String getConfFile() { return sConfFile; }
	
	private ReleaseInfoParser(){
		this(MppContext.getRootDir()+inputXMLFile);
	}
	private ReleaseInfoParser(String sXmlFile){
		setConfFile(sXmlFile);
		initRootNode(getConfFile());
		fileParser();
	}
	/**
	 * Builds a parser for another file without replacing the shared instance; its parse still
	 * updates CNClientUtil.
	 */
	public static ReleaseInfoParser createAnotherParser(String sXmlFile){
		return new ReleaseInfoParser(sXmlFile);
	}
	
	public String getProductName() {
		return ProductName;
	}

	public String getServerEncoding() {
		Locale local = new Locale(getServerLanguage(), getServerCountry());
		return ToolUtilities.getEncoding(local);
	}

	/**
	 * Writes only the Server fields; MinorVersion, Feature and Bug are left out. Values are
	 * concatenated as they are, so a null getter result appears as the text "null".
	 */
	public String createFile(){
		String sFile = "<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>";
		sFile += "\r\n<ReleaseInfo>";
		sFile += "\r\n    <Server>";
		sFile += "\r\n        <Version>"+getServerVersion()+"</Version>";
		sFile += "\r\n        <Language>"+getServerLanguage()+"</Language>"; //The server's language
		sFile += "\r\n        <Country>"+getServerCountry()+"</Country>"; //The server's country
		sFile += "\r\n        <RunModel>"+getServerRunModel()+"</RunModel>";
		sFile += "\r\n        <Product>"+getProductName()+"</Product>";
		sFile += "\r\n        <BuildLanguage>"+getBuildLanguage()+"</BuildLanguage>"; //The server's language that build it
		sFile += "\r\n        <BuildCountry>"+getBuildCountry()+"</BuildCountry>"; //The server's country that build it
		sFile += "\r\n    </Server>";
		sFile += "\r\n</ReleaseInfo>";
		return sFile;
	}

	/**
	 * Properties rejects null values with NullPointerException, so this relies on every listed
	 * getter returning non-null.
	 */
	public Properties getProps() {
		Properties props = new Properties();
		props.put("Version", getServerVersion());
		props.put("Language", getServerLanguage()); //The server's language
		props.put("Country", getServerCountry()); //The server's country
		props.put("RunModel", getServerRunModel());
		props.put("Product", getProductName());
		props.put("BuildLanguage", getBuildLanguage()); //The server's language that build it
		props.put("BuildCountry", getBuildCountry()); //The server's country that build it
		return props;
	}

}
