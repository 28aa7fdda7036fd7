/*
 * Generates Dart source for Flutter clients from Java service interfaces and POJO classes. Callers
 * set a target file, extra POJOs and exclusions through chained setters, then call buildInterface.
 * It takes proxy and abstract code from a FlutterProxyCoder and gathers the related classes,
 * widening them transitively and with supertypes. It writes one Dart file per Java package into
 * the pojo folder beside the target, then writes the target with exports, imports, a title and a
 * registry class. The relatedPojoClass and excludePojos sets are read during the build, so they
 * must be filled before it.
 */
package flutter.coder;

import cell.flutter.test.ITestFlutterService;
import cell.flutter.test.ITestFlutterServiceAdv;

import cmn.util.Nulls;

import com.telrito.common.util.ToolBasic;
import com.telrito.common.util.ToolUtilities;
import com.telrito.common.util.javac.ClassFactory;
import com.telrito.ms.tool.CmnUtil;

import cson.core.CsonPojo;

import flutter.rpc.FeException;

import java.io.File;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.reflections.Reflections;
import org.reflections.util.ClasspathHelper;
import org.reflections.util.ConfigurationBuilder;
import org.reflections.util.FilterBuilder;

public class FlutterBuilder {

	/**
	 * Subfolder beside the target file that receives the per-package POJO files; it also prefixes
	 * the import and export paths.
	 */
	String pojoFolder="pojo";

	/**
	 * Must be set before buildInterface, which takes the output folder and the registry class name
	 * from it.
	 */
	String targetFile=null;
	boolean searchRelatedPojo=true;
	/**
	 * When true, the target file starts with an export for every POJO package file, so importing
	 * the target also exposes the POJOs.
	 */
	boolean exportPojos=true;


	/**
	 * Interfaces that always get an abstract Dart class and a MAP_DART_SERVICE entry, besides
	 * those the proxy coder finds.
	 */
	Set<Class> relatedVirtualInterface=new HashSet<Class>();
	//导出的POJO类
	Set<Class>  relatedPojoClass=new HashSet<Class>();

	//忽略文件生成的POJO类
	Set<Class>  excludePojos=ToolUtilities.newHashSet(CsonPojo.class,FeException.class);

	public String getPojoFolder() {
		return pojoFolder;
	}
	public FlutterBuilder setPojoFolder(String pojoFolder) {
		this.pojoFolder = pojoFolder;
		return this;
	}
	public Set<Class> getRelatedPojoClass() {
		return relatedPojoClass;
	}
	/**
	 * Replaces the set instead of merging, so classes added earlier are dropped and later add
	 * calls write into the given set.
	 */
	public FlutterBuilder setRelatedPojoClass(Set<Class> relatedPojoClass) {
		this.relatedPojoClass = relatedPojoClass;
		return this;
	}

	public FlutterBuilder addRelatedPojoClass(Class...classes){
		for(Class cls:classes){
			relatedPojoClass.add(cls);
		}
		return this;
	}


	public Set<Class> getRelatedVirtualInterface() {
		return relatedVirtualInterface;
	}
	public FlutterBuilder setRelatedVirtualInterface(Set<Class> relatedVirtualInterface) {
		this.relatedVirtualInterface = relatedVirtualInterface;
		return this;
	}
	public FlutterBuilder addRelatedVirtualInterface(Class...classes){
		for(Class cls:classes){
			this.relatedVirtualInterface.add(cls);
		}
		return this;
	}
	public Set<Class> getExcludePojos() {
		return excludePojos;
	}
	/**
	 * Replacing this set also drops the default exclusions CsonPojo and FeException.
	 */
	public FlutterBuilder setExcludePojos(Set<Class> excludePojos) {
		this.excludePojos = excludePojos;
		return this;
	}
	public FlutterBuilder addExcludePojos(Class...cls){
		for(Class c:cls){
			excludePojos.add(c);
		}
		return this;
	}

	/**
	 * Scans the named packages with Reflections and registers every subtype, at any depth, of
	 * CsonPojo and FeException found there as a related POJO.
	 */
	public FlutterBuilder  addRelatedPojoPackage(String...pkgs){
		Set<URL> setUrl=new HashSet<>();
		FilterBuilder fb=new FilterBuilder();
		for(String pkg:pkgs){
			setUrl.addAll(Nulls.get(ClasspathHelper.forPackage(pkg,ClassFactory.getValidClassLoader())));
			fb.includePackage(pkg);
		}
		// A package URL can cover a whole jar or classes folder, so the filter keeps only types
		// inside the named packages.
		Reflections ref=new Reflections(new ConfigurationBuilder().//
				addUrls(setUrl).//
				addClassLoader(ClassFactory.getValidClassLoader()).//
				filterInputsBy(fb));
		Set<Class> lstCls=new HashSet<>();
		searchAllSubTypes(ref,CsonPojo.class, lstCls);
		searchAllSubTypes(ref, FeException.class, lstCls);
		for(Class c:lstCls){
			addRelatedPojoClass(c);
		}
		return this;
	}

	/**
	 * Recurses into each subtype's own subtypes; the set absorbs duplicates, though a type reached
	 * twice is searched twice.
	 */
	public void searchAllSubTypes(Reflections ref,Class cls, Set<Class> lstCls ){
		Set<Class> lstSub=ref.getSubTypesOf(cls);
		if(lstSub!=null){
			lstCls.addAll(lstSub);
			for(Class c:lstSub){
				searchAllSubTypes(ref, c, lstCls);
			}
		}
	}
	public String getTargetFile() {
		return targetFile;
	}
	public FlutterBuilder setTargetFile(String targetInterfaceFile) {
		this.targetFile = targetInterfaceFile;
		return this;
	}
	public boolean isSearchRelatedPojo() {
		return searchRelatedPojo;
	}
	public void setSearchRelatedPojo(boolean searchPojos) {
		this.searchRelatedPojo = searchPojos;
	}
	/**
	 * Example: package cson.core maps to cson_core.dart.
	 */
	public static String getPojoPackageFile(Package pkg){
		return CmnUtil.replaceAll(pkg.getName(), ".", "_")+".dart";
	}
	/**
	 * Removing Object, Enum, Throwable and Exception keeps these base types out of the POJO files
	 * and the registry.
	 */
	public static Set<Class> getAllSuper(Collection<Class> pojoClasses){
		Set<Class> setSupers=new HashSet<>();
		for(Class cls:pojoClasses){
			setSupers.addAll(ToolBasic.getAllSuper(cls,false));
		}
		setSupers.remove(Object.class);
		setSupers.remove(Enum.class);
		setSupers.remove(Throwable.class);
		setSupers.remove(Exception.class);
		return setSupers;
	}
	public void buildInterface(Class... intf) throws Exception{

		FlutterProxyCoder coder=newProxyCoder();
		Set<Class> setAbs=new HashSet<>(getRelatedVirtualInterface());
		String sCode="";
		for(Class cls:intf){
			// Proxy code is built for classes and for interfaces that are not abstract-virtual,
			// and their abstract-virtual interfaces are collected.
			if(!cls.isInterface()||!FlutterProxyCoder.isAbstractVirtual(cls)){
				sCode+="\n\n"+coder.buildInterface(cls,false);
				setAbs.addAll(coder.getAbstractVirtualInterface(cls));
			}
		}

		// Each abstract class is prepended, so every abstract comes before the proxies; the order
		// among abstracts follows set iteration.
		for(Class c:setAbs){
			sCode=coder.buildAbstract(c)+"\n"+sCode;
		}

		String sImport=coder.buildImport();

		Set<Class> relClass=coder.getRelatedJavaClass();
		relClass.addAll(getRelatedPojoClass());
		if(isSearchRelatedPojo()){
			// Iterates over a copy because the search adds into relClass; iterating relClass
			// itself would throw ConcurrentModificationException.
			for(Class cls:new HashSet<>(relClass)){
				this.searchRelatedPojoClass(cls, relClass);
			}
		}
		// Supertypes are added after the search, so classes that only supertypes refer to are not
		// followed.
		relClass.addAll(getAllSuper(relClass));

		//将POJO类按照包分离到不同的文件
		Map<Package,Set<Class>> mapPkg2Class=new HashMap<>();
		for(Class cls:relClass){
			CmnUtil.putMapSet(mapPkg2Class, cls.getPackage(), cls);
		}
		for(Map.Entry<Package, Set<Class>> ent:mapPkg2Class.entrySet()){
			//Package relate file to current dart file
			String pkgFile= getPojoPackageFile(ent.getKey());
			String pkgRelPath=getPojoFolder()+"/"+getPojoPackageFile(ent.getKey());
			// Example: target /a/lib/rmtProxy.dart and package cson.core give
			// /a/lib/pojo/cson_core.dart.
			String pkgFilePath=new File(getTargetFile()).getParent()+"/"+pkgRelPath;

			FlutterPojoCoder pojoCoder=newPojoCoder();
			Set<Class> setPojos=new HashSet<>(ent.getValue());
			// Excluded classes are left out of the written code, but their package still gets a
			// file and an import.
			setPojos.removeAll(this.getExcludePojos());

			sImport+="\nimport '"+pkgRelPath+"';";

			String pojoCode=pojoCoder.buildPojo(ToolUtilities.list2Array(setPojos, Class.class));
			String impAllPojos="";
			// Imports every other package file by bare name, because all package files sit
			// together in the pojo folder.
			for(Package pkg:mapPkg2Class.keySet()){
				if(pkg.equals(ent.getKey())){
					continue;
				}
				String superPkgFile=getPojoPackageFile(pkg);
				if(!superPkgFile.equals(pkgFile)){
					impAllPojos+="\nimport '"+superPkgFile+"';";
				}
			}
			// A package left with no classes still gets a placeholder file, because its import was
			// already written above.
			if(!setPojos.isEmpty()){
				boolean hasPojo=false;
				for(Class cls:setPojos){
					if(CmnUtil.isInheritFrom(cls, CsonPojo.class)//
							||CmnUtil.isInheritFrom(cls, FeException.class)){
						hasPojo=true;
						break;
					}
				}

				pojoCode=impAllPojos + "\n\n"+pojoCoder.buildFileHead(ent.getKey(),hasPojo) + "\n\n"+pojoCode;
			}else{
				pojoCode="//Empty Package";
			}
			ToolUtilities.saveFileUtf8(pkgFilePath, pojoCode,false);
		}


		// The registry needs the full class set, so it is built only after all package files
		// exist.
		sCode+=buildRegistry(relClass,ToolUtilities.newHashSet(intf),setAbs);


		// Final layout: exports, a separator, imports, the title, abstracts, proxies and the
		// registry.
		sCode=sImport+"\n\n"+buildTitle(relClass, intf)+"\n"+sCode;
		if(exportPojos) {
			sCode=buildPojoExport(relClass)+"\n"
					+"//-------------------------------------------"+"\n"+sCode;
		}

		ToolBasic.saveFileUtf8(getTargetFile(), sCode,false);
	}

	/**
	 * MAP_BEANS maps each Java class name to a new Dart POJO, skipping enums and excluded classes.
	 * MAP_SERVICE maps each service's Java name to an empty proxy. MAP_DART_SERVICE maps Dart
	 * names of services and virtual interfaces. Throws when two different classes share one Dart
	 * name.
	 */
	public String buildRegistry(Collection<Class> lstPojos,Set<Class> lstService,Set<Class> lstVirtual) throws Exception{
		//联合开发:生成POJO类的映射列表Map Bean(类全名:Pojo创建类)
		//            联合开发:生成SERVICE类的映射列表Map SERVICE(Service接口类全名/简称:Service远程代理)
		String s="";
		String map="";
		Set<String> pkgs=new HashSet<>();
		for(Class cls:lstPojos){
			if(cls.isEnum()){
				continue;
			}
			if(getExcludePojos().contains(cls)){
				continue;
			}
			pkgs.add(getPojoPackageFile(cls.getPackage()));
			// Dollar signs are escaped because Dart interpolates them inside string literals:
			// a.B$C is written as 'a.B\$C'.
			map+="\n\t\t'"+cls.getName().replace("$", "\\$")+"':"+FlutterPojoCoder.pojoNameToDart(cls)+"(),";
		}

		Map<String, Class> mapDartClass=new HashMap<>();
		String mapIntf="";
		String mapDart="";

		for(Class cls:lstService){
			mapIntf+="\n\t\t'"+cls.getName().replace("$", "\\$")+"':"+FlutterProxyCoder.classNameToDart(cls)+".empty(),";
			String dartCls=FlutterProxyCoder.classNameToDart(cls);
			// Two interfaces with the same Dart name from different packages would overwrite each
			// other's map entry, so this fails instead.
			if(mapDartClass.containsKey(dartCls)&&!mapDartClass.get(dartCls).equals(cls)){
				throw new Exception("Conflicted service class with same simple name : "+cls+" <> "+mapDartClass.get(dartCls));
			}
			mapDartClass.put(dartCls, cls);
			mapDart+="\n\t\t'"+dartCls+"':"+FlutterProxyCoder.classNameToDart(cls)+".empty(),";
		}
		for(Class abs:lstVirtual){
			String dartCls=FlutterProxyCoder.classNameToDart(abs);
			if(mapDartClass.containsKey(dartCls)&&!mapDartClass.get(dartCls).equals(abs)){
				throw new Exception("Conflicted service class with same simple name : "+abs+" <> "+mapDartClass.get(dartCls));
			}
			mapDartClass.put(dartCls, abs);
			String virCls=FlutterProxyCoder.getVirtualClass(abs);
			mapDart+="\n\t\t'"+dartCls+"':"+virCls+".empty(),";
		}
		String regFunc="\n\tstatic registMe() {"
				+ "\n\t\tJavaFactory.registPojo(MAP_BEANS);"
				+ "\n\t\tJavaFactory.registService(MAP_SERVICE, MAP_DART_SERVICE);"
				+ "\n\t}";


		s+="\n/*"
				+ "\n  由Java（FlutterBuilder）自动生成该类，全局唯一的POJO类反射注册表\n"
				+ "\n  可通过全局类名（JAVA版）获取到Pojo对象的实例，从而可以克隆以达到类似反射构建对象的效果"
				+ "\n*/";

		// Example: target rmtProxy.dart yields class Registry_rmtProxy.
		String fileName = ToolUtilities.getFileNameWithoutExt(targetFile);
		s+="\nclass Registry_"+fileName+" {";
		s+="\n\t static Map<String, CsonBean> MAP_BEANS = {"+map+"\n\t};";
		s+="\n\n\t static Map<String, BasicProxy> MAP_SERVICE = {"+mapIntf+"\n\t};";
		s+="\n\n\t static Map<String, BasicProxy> MAP_DART_SERVICE = {"+mapDart+"\n\t};";
		s += "\n" + regFunc;
		s+="\n}";
		return s;
	}


	/**
	 * The set removes duplicates, so each package file is exported once, whether or not its
	 * classes were excluded.
	 */
	public String buildPojoExport(Collection<Class> lstPojos){
		String s="";
		Set<String> pkgs=new HashSet<>();
		for(Class cls:lstPojos){
			pkgs.add(getPojoFolder()+"/"+getPojoPackageFile(cls.getPackage()));
		}
		for(String pkg:pkgs){
			s+="\nexport '"+pkg+"';";
		}
		return s;
	}

	/**
	 * Includes the current time, so regenerated files differ even when the input is unchanged.
	 */
	public static String buildTitle(Set<Class> relatedClass,Class... clss) {
		String s = "\n/**********************************************************************";
		s += "\nBuild Date : " + ToolUtilities.getCurrentTime(false);
		s += "\nSource Class : " + ToolBasic.logString(clss, false);
		s += "\nRelated POJO : " + ToolBasic.logString(relatedClass, false);
		s += "\nTo generate the following file with command : flutter pub run build_runner build";
		s += "\n**********************************************************************/\n";
		return s;
	}

	/**
	 * Each call returns a fresh coder; subclasses can override these to supply other coders.
	 */
	public FlutterPojoCoder newPojoCoder() {
		return new FlutterPojoCoder();
	}
	public FlutterProxyCoder newProxyCoder() {
		return new FlutterProxyCoder();
	}

	/**
	 * The cls argument is only logged. Each call collects references from every class in
	 * clsRelated, loads each reported name, and recurses only on classes not yet in the set, which
	 * ends the recursion.
	 */
	public  void searchRelatedPojoClass(Class cls,Set<Class> clsRelated) throws Exception{
		System.out.println("Search related pojo class : "+cls);
		FlutterPojoCoder pojoCoder=newPojoCoder();
		for(Class clsRel:clsRelated){
			try{
				// A failure on one class is swallowed so that it does not stop the search for the
				// others.
				pojoCoder.collectRelatedPojo(clsRel);
			}catch (Throwable e) {
			}
		}
		Set<String> extClasses=pojoCoder.getExternalClasses();
		for(Class clsRel:pojoCoder.getRelatedJavaClass()){
			extClasses.add(clsRel.getName());
		}

		for(String ext:Nulls.get(extClasses)){
			Class extCls= ClassFactory.loadClass(ext);
			if(clsRelated.contains(extCls)){
				continue;
			}
			clsRelated.add(extCls);
			searchRelatedPojoClass(extCls, clsRelated);
		}
	}

	public static void main(String[] args) throws Exception {
		String dstFile="D:/TestJavaFlutter/java_flutter.dart";
		dstFile="F:\\flutter_dev\\demo2\\lib\\java\\rmtProxy.dart";
		// The first argument names the output folder (the Dart project's lib/java folder).
		if(args.length>0){
			dstFile=new File(args[0],"rmtProxy.dart").getPath();
		}
		// Example run: scans two test packages for POJOs, generates proxies for two test services,
		// then prints the result.
		FlutterBuilder builder=new FlutterBuilder().setTargetFile(dstFile);
		builder.addRelatedPojoPackage("flutter.util.test","com.telrito.common.util.cjson.test");

		builder.buildInterface(ITestFlutterService.class,ITestFlutterServiceAdv.class);

		CmnUtil.out(ToolBasic.readFileUtf8(dstFile));
		CmnUtil.out("Finish export Dart file to : "+dstFile);
	}
}
