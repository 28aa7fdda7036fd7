/*
 * Parses a module configuration file into a DOM once per process and turns its elements into live
 * objects by reflection. Module elements become Application MBeans that are registered with the
 * service control MBean. Eventdemux elements become trees of event handlers registered by message
 * type, and subscription elements become filter trees subscribed on a named process MBean. Because
 * getElementsByTagName returns descendants at any depth, most parsers act only on elements whose
 * direct parent is the current element. setConfFile must run before the first getInstance, and
 * setMBeanServer before loadModule.
 */
package com.telrito.jmxfw.util;

import com.telrito.common.util.AppStart;
import com.telrito.common.util.MppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlConfiguration {
	/**
	 * Read only when the singleton is first built; changing it later has no effect on the existing
	 * instance.
	 */
	private static String confFile = "module.conf";
	public static final String MODULE = "module";
	public static final String EVENTDEMUX = "eventdemux";
	public static final String DEMUX = "demux";
	public static final String HANDLER = "handler";
	public static final String MESSAGE = "message";
	public static final String SUBSCRIPTION = "subscription";
	public static final String FILTER = "filter";
	public static final String CONSTRUCTOR = "consturctor";
	public static final String ARG = "arg";
	public static final String CLASS = "class";
	public static final String NAME = "name";
	public static final String TYPE = "type";
	public static final String VALUE = "value";
	private Document doc;
	private static XmlConfiguration config;
	// 缓冲对mbeanserver的引用
	private static MBeanServer server;

	private XmlConfiguration() throws Exception {

		// No separator is inserted before "conf", so a root of "/opt/app/" gives
		// "/opt/app/conf/module.conf".
		InputStreamReader reader = new InputStreamReader(
				new FileInputStream(MppContext.getRootDir() + "conf"
						+ File.separator + confFile), "ISO-8859-1");
		InputSource input = new InputSource(reader);
		DocumentBuilderFactory documentbuilderfactory = DocumentBuilderFactory
				.newInstance();
		// do not resolve external entities
		documentbuilderfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		documentbuilderfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder documentbuilder = documentbuilderfactory
				.newDocumentBuilder();
		// The reader is closed even when parsing throws.
		try {
			doc = documentbuilder.parse(input);
		} finally {
			reader.close();
		}
		doc.getDocumentElement().normalize();
	}

	public static void setConfFile(String f) {
		confFile = f;
	}

	public static synchronized XmlConfiguration getInstance() throws Exception {
		if (config == null) {
			config = new XmlConfiguration();
		}
		return config;
	}

	public Document getDocument() {
		return doc;
	}

	/**
	 * Stored in a static field, so every instance and later loadModule calls share it.
	 */
	public void setMBeanServer(MBeanServer server) {
		XmlConfiguration.server = server;
	}

	/**
	 * Each module element is registered under its application name and then passed to the service
	 * control's register operation, whose signature string must match that operation's parameter
	 * type.
	 */
	public void loadModule() throws Exception {

		NodeList modules = doc.getElementsByTagName(MODULE);

		ObjectName sc = ServiceMBeanSupport.getObjectName(
				MppContext.getDomainName(), AppStart.ServiceControlName);
		for (int i = 0; i < modules.getLength(); i++) {
			Element module = (Element) modules.item(i);
			Application app = loadModule(module);
			
			server.registerMBean(app,
					ServiceMBeanSupport.getObjectName(MppContext.getDomainName(), app.getName()));
					
			Object[] args = { app };
			String[] sigs = { "com.telrito.jmxfw.util.Application" };
			server.invoke(sc, "register", args, sigs);
		}

	}

	private Application loadModule(Element element) throws Exception {

		String tagName = element.getTagName();
		if (!tagName.equals(MODULE)) {
			throw new Exception("Illegal tag name for module: " + tagName);
		}
		// The class is loaded through the context class loader and must have a public constructor
		// taking the name attribute as a String.
		Class<?> clazz = Thread.currentThread().getContextClassLoader()
				.loadClass(element.getAttribute(CLASS));
		Constructor<?> cs = clazz.getConstructor(String.class);
		return (Application) cs.newInstance(element.getAttribute(NAME));
	}

	/**
	 * Direct demux children are parsed before direct handler children; nested ones are left to the
	 * recursion in parseEventDemux so that none is registered twice.
	 */
	public void buildEventDemux(EventDemux root, Element element)
			throws Exception {
		String tagName = element.getTagName();
		if (!tagName.equals(EVENTDEMUX)) {
			throw new Exception("Illegal tag na mme for event demux: "
					+ tagName);
		}

		NodeList demuxs = element.getElementsByTagName(DEMUX);
		NodeList handlers = element.getElementsByTagName(HANDLER);

		for (int i = 0; i < demuxs.getLength(); i++) {
			Element demux = (Element) demuxs.item(i);
			if (demux.getParentNode().equals(element))
				parseEventDemux(root, demux);
		}

		for (int j = 0; j < handlers.getLength(); j++) {
			Element handler = (Element) handlers.item(j);
			if (handler.getParentNode().equals(element)) {
				parseEventDemux(root, handler);
			}
		}

	}

	/**
	 * A missing class attribute reads as "" and yields a SimpleFilter. The name attribute is
	 * required. The new filter is added to root before its own message types and nested filters
	 * are added to it.
	 */
	private void parseFilterDemux(Filter root, Element element)
			throws Exception {
		String tagName = element.getTagName();
		if (!tagName.equals(FILTER)) {
			throw new Exception("Illegal tag name for Filter: " + tagName);
		}

		String className = element.getAttribute(CLASS);
		Filter filter = null;

		if (className == null || className.equals("")) {
			filter = new SimpleFilter();
		} else {
			Class<?> clazz = Thread.currentThread().getContextClassLoader()
					.loadClass(className);
			filter = (Filter) clazz.newInstance();
		}

		// Add current filter to root
		String filterMessageName = element.getAttribute(NAME);
		if (filterMessageName == null || filterMessageName.equals("")) {
			throw new Exception("Filter string should not be empty");
		}
		filter.setCurrentFilterString(filterMessageName);
		root.add(filter);

		ArrayList<String> types = this.getMessageType(element);
		for (Iterator<String> i = types.iterator(); i.hasNext();) {
			filter.add(i.next());
		}

		// now the root is filter
		if (tagName.equals(FILTER)) {
			NodeList filters = element.getElementsByTagName(FILTER);
			for (int j = 0; j < filters.getLength(); j++) {
				Element filterElem = (Element) filters.item(j);
				if (filterElem.getParentNode().equals(element)) {
					// Recursion makes the child filter the root for its own direct filter
					// children.
					parseFilterDemux(filter, filterElem);
				}
			}
		}
		return;
	}

	/**
	 * Only the first filter descendant, in document order, becomes the top filter, and its name
	 * attribute is not read. Without any filter element, null is passed as the filter. The
	 * application itself is handed over as the subscriber, and the process name is kept in its
	 * publisher list.
	 */
	public void buildSubscription(Application app, Element element)
			throws Exception {
		Filter filter = null;

		if (!element.getTagName().equals(SUBSCRIPTION)) {
			throw new Exception("Illegal tag name for subscription: "
					+ element.getTagName());
		}

		NodeList childs = element.getElementsByTagName(FILTER);
		if (childs.getLength() > 0) {
			Element child = (Element) childs.item(0);
			String className = child.getAttribute(CLASS);
			if (className == null || className.equals("")) {
				filter = new SimpleFilter();
			} else {
				Class<?> clazz = Thread.currentThread().getContextClassLoader()
						.loadClass(className);
				filter = (Filter) clazz.newInstance();
			}
			ArrayList<String> message = getMessageType(child);
			for (Iterator<String> i = message.iterator(); i.hasNext();) {
				filter.add(i.next());
			}

			NodeList filters = child.getElementsByTagName(FILTER);
			for (int j = 0; j < filters.getLength(); j++) {
				Element filterElem = (Element) filters.item(j);
				if (filterElem.getParentNode().equals(child)) {
					parseFilterDemux(filter, filterElem);
				}
			}

		}
		// For name "p1" this targets the object name "<domain>:process=p1".
		ObjectName pName = new ObjectName(MppContext.getDomainName() + ":process="
				+ element.getAttribute(NAME));
		
		Object[] args = { app, filter };
		String[] argsType = {"com.telrito.jmxfw.util.Subscriber", "com.telrito.jmxfw.util.Filter"};
		app.getServer().invoke(pName, "subscribe", args,argsType);
		app.getPublishers().add(pName);
		app.log1.info("subscribe notification service in " + element.getAttribute(NAME));
	}

	/**
	 * Each element is instantiated by its no-arg constructor and given root's application. The one
	 * instance is registered under every direct message name. For example, a demux with message X
	 * holding a handler with message Y registers the demux on root for X and the handler on the
	 * demux for Y.
	 */
	private void parseEventDemux(EventDemux root, Element element)
			throws Exception {
		root.getApplication().log1.debug(
				"entering into parseEventDemux");
		String tagName = element.getTagName();
		if (!(tagName.equals(DEMUX) || tagName.equals(HANDLER))) {
			throw new Exception("Illegal tag name for event handler: "
					+ tagName);
		}

		// instantiate handler
		Class<?> clazz = Thread.currentThread().getContextClassLoader()
				.loadClass(element.getAttribute(CLASS));

		root.getApplication().log1.debug(
				"Instantiazing a event handler");
		EventHandler handler = (EventHandler) clazz.newInstance();

		root.getApplication().log1.debug
				("assing event handler to a application");

		handler.setApplication(root.getApplication());
		ArrayList<String> types = this.getMessageType(element);

		root.getApplication().log1.debug
				("Finsih message type retrieival: " + types);

		for (Iterator<String> i = types.iterator(); i.hasNext();) {
			root.registerHandler(i.next(), handler);
			root.getApplication().log1.debug
					("handler registry over");
		}

		if (tagName.equals(DEMUX)) {

			NodeList handler_s = element.getElementsByTagName(HANDLER);
			for (int j = 0; j < handler_s.getLength(); j++) {
				Element child = (Element) handler_s.item(j);
				if (child.getParentNode().equals(element)) {
					// For demux tags the new handler is cast to EventDemux and becomes the root
					// for its direct children.
					parseEventDemux((EventDemux) handler, child);
				}
			}

			NodeList demuxs = element.getElementsByTagName(DEMUX);
			for (int j = 0; j < demuxs.getLength(); j++) {
				Element child = (Element) demuxs.item(j);
				if (child.getParentNode().equals(element)) {
					parseEventDemux((EventDemux) handler, child);
				}
			}
		}
	}

	/**
	 * Collects the name attribute of each direct message child in document order; a message
	 * without a name contributes "".
	 */
	private ArrayList<String> getMessageType(Element element) throws Exception {

		ArrayList<String> result = new ArrayList<String>();

		NodeList messages = element.getElementsByTagName(MESSAGE);
		for (int i = 0; i < messages.getLength(); i++) {
			Element message = (Element) messages.item(i);
			if (message.getParentNode().equals(element))
				result.add(message.getAttribute(NAME));
		}

		return result;
	}

}
