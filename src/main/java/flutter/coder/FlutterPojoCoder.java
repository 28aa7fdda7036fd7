/*
 * Generates Dart (Flutter) class source as plain strings by reflecting over Java classes.
 * buildPojo sends each class to buildOnePojo, which emits a Dart enum for enums, and for
 * FeException or CsonPojo subclasses concatenates a class header, constructor, clone, field
 * declarations, field-access methods and JSON factory methods. Three sets are shared across the
 * build methods and filled as a side effect: externalClasses (non-basic types met by
 * simpleType2Flutter), superClasses (Java super classes used as Dart super types) and
 * _relatedPojoClass (field types that are CsonPojo or FeException subclasses). Only buildPojo
 * clears anything, and it clears just externalClasses. flateIncludeSuperClass decides whether
 * inherited fields are copied in or reached through a Dart super class.
 */
package flutter.coder;

import cmn.util.Nulls;

import com.google.gson.annotations.Expose;
import com.telrito.common.util.ToolBasic;
import com.telrito.common.util.ToolUtilities;
import com.telrito.common.util.javac.ClassFactory;
import com.telrito.ms.tool.CmnUtil;

import cson.core.CsonPojo;

import flutter.coder.annt.DefaultGetter;
import flutter.coder.annt.FixedType;
import flutter.coder.annt.FlutterCode;
import flutter.coder.annt.FlutterToString;
import flutter.coder.annt.IgnoreField;
import flutter.coder.annt.NullSafe;
import flutter.rpc.FeException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Generates Dart (Flutter) json_serializable classes from Java CsonPojo, FeException and enum classes.
 */
public class FlutterPojoCoder {
    public static final String DART_EXT = "dart";

    /**
     *  external class
     */
    public Set<String> externalClasses = new HashSet<String>();

    /**
     * If true, fields of super classes are flattened into the generated class;
     * otherwise the generated class extends the super class by its simple name.
     */
    public boolean flateIncludeSuperClass = false;

    /**
     * Super classes referenced by the generated classes
     */
    public Set<Class> superClasses = new HashSet<Class>();

    /**
     * Dart built-in type names
     */
    public static final Set<String> BasicDartType = ToolUtilities.newHashSet("String", "int", "bool", "double", "dynamic", "Object");

    /**
     * Filled by buildField and buildStaticField whenever a field's type is a CsonPojo or
     * FeException subclass whose Dart name is not a basic type. Nothing in this class clears it,
     * so it grows across buildPojo and collectRelatedPojo calls on the same instance.
     */
    Set<Class> _relatedPojoClass = new HashSet<Class>();

    /**
     * Get the related pojo classes referenced by the generated fields.
     */
    public Set<Class> getRelatedJavaClass() {
        // Returns the live set rather than a snapshot, so later builds keep adding to what the
        // caller holds.
        return _relatedPojoClass;
    }

    protected void addRelatedPojoClass(Class pojoCls) {
        _relatedPojoClass.add(pojoCls);
    }

    public static boolean isDartBasicType(String dartType) {
        // Exact string match only, so composite names such as "List<int>", "Map" or "Uint8List"
        // return false.
        return BasicDartType.contains(dartType);
    }

    /**
     * Generate Pojo code.
     *
     * @param javaClass
     * @return generated dart code
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public String buildPojo(Class... javaClass) throws Exception {
        // Each class's code is followed by a newline, and the pieces are joined in argument order.
        // An empty argument list returns "".
        String s = "";
        // Clearing first makes the set describe only this call's references.
        externalClasses.clear();
        for (Class cls : javaClass) {
            try {
                s += buildOnePojo(cls) + "\n";
            } catch (Exception exp) {
                // Wraps the failure with the class being built, so a nested field error still
                // shows which class it came from.
                throw new Exception("Failed to build code for class : " + cls, exp);
            }
        }

        // remove the compile Pojo
        for (Class cls : javaClass) {
            // Classes generated in this same batch are not external. For example, if A has a field
            // of type B and both are passed, simpleType2Flutter records "B" while building A, and
            // B's name is removed here, leaving only types the caller still has to supply.
            externalClasses.remove(cls.getName());
        }
        return s;
    }

    public boolean isIgnoreSuperClass() {
        // Returns flateIncludeSuperClass: true means inherited fields are flattened into the
        // generated class.
        return flateIncludeSuperClass;
    }

    public void setIgnoreSuperClass(boolean flateIncludeSuperClass) {
        // Sets flateIncludeSuperClass, which the build methods read at call time.
        this.flateIncludeSuperClass = flateIncludeSuperClass;
    }

    public Set<String> getExternalClasses() {
        return externalClasses;
    }

    public void setExternalClasses(Set<String> externalClasses) {
        // Installs the caller's set as the working set. buildPojo clears it on each call and
        // simpleType2Flutter adds to it.
        this.externalClasses = externalClasses;
    }

    public Set<Class> getSuperClasses() {
        return superClasses;
    }

    protected String buildEnum(@SuppressWarnings("rawtypes") Class enumClass) {
        // Emits one line such as "enum Color{RED,GREEN,}" for constants RED and GREEN. Each
        // constant is written through string concatenation, so its toString form is used, and the
        // trailing comma is left in.
        String e = "enum " + enumClass.getSimpleName() + "{";
        for (Object item : enumClass.getEnumConstants()) {
            e += item + ",";
        }
        e += "}";
        return e;
    }

    @SuppressWarnings("unchecked")
    protected String buildException(Class<? extends FeException> javaClass) throws Exception {
        // Builds the same class layout as buildOnePojo, but with FeException as the default Dart
        // super class and without an overwrite method.
        String s = "";
        String dartClass = pojoNameToDart(javaClass);
        String dartSuper = "FeException";
        // Only when not flattening and the Java super class is something other than Object does
        // the Dart class extend that super class's simple name. The super class is then recorded
        // in superClasses, which getSuperClasses exposes.
        if (!flateIncludeSuperClass && !javaClass.isEnum() &&
                javaClass.getSuperclass() != null &&
                !javaClass.getSuperclass().equals(Object.class)) {
            superClasses.add(javaClass.getSuperclass());
            dartSuper = javaClass.getSuperclass().getSimpleName();
        }


        s += "@JsonSerializable()";
        s += "\nclass " + dartClass + " extends " + dartSuper + "{";
        // The backslash escape matters because Dart string literals treat $ as interpolation. A
        // nested class such as a.Outer$Inner is written as "a.Outer\$Inner" so that the Dart value
        // equals the Java binary name.
        s += "\n\n\tstatic final String JAVA_TYPE=\"" + javaClass.getName().replace("$", "\\$") + "\";";
        s += "\n\tString getJavaType() => " + dartClass + ".JAVA_TYPE;";

        s += "\n\t" + buildConstructor(dartClass);
        s += "\n\t" + buildClone(dartClass);

        // Fields are emitted before the dynamic accessors. Each builder reads the field list
        // independently through getAllFields.
        s += "\n\t" + buildFields(javaClass, flateIncludeSuperClass);
        s += "\n\t" + buildSetDynamic(dartClass, javaClass, flateIncludeSuperClass);
        s += "\n\t" + buildGetDynamic(dartClass, javaClass, flateIncludeSuperClass);
        s += "\n\t" + buildFieldsList(dartClass, javaClass);
        s += "\n\t" + buildMethods(dartClass);

        // The annotation's text is pasted verbatim inside the class body after the generated
        // members.
        FlutterCode code = javaClass.getAnnotation(FlutterCode.class);
        if (code != null && code.value() != null) {
            s += "\n\n\t//Embeded Code:\n\t" + code.value();
        }

        FlutterToString toStr = javaClass.getAnnotation(FlutterToString.class);
        // The annotation value becomes the body of an overriding toString, so it must be valid
        // Dart statements such as a return.
        if (toStr != null && toStr.value() != null) {
            s += "\n\n\t@override\n\tString toString(){\n\t\t" + toStr.value() + "\n\t}";
        }
        s += "\n}\n";
        return s;
    }

    protected String buildOnePojo(@SuppressWarnings("rawtypes") Class javaClass) throws Exception {
        // Classes that are not CsonPojo subclasses are accepted only as enums or FeException
        // subclasses. Anything else stops the whole batch, because buildPojo rethrows.
        if (!CmnUtil.isInheritFrom(javaClass, CsonPojo.class)) {
            if (javaClass.isEnum()) {
                return buildEnum(javaClass) + "\n";
            } else if (CmnUtil.isInheritFrom(javaClass, FeException.class)) {
                return buildException(javaClass);
            }
            throw new Exception("Pojo bean should be inherited from basic class : CsonPojo");
        }


        String s = "";
        String dartClass = pojoNameToDart(javaClass);
        // CsonBean is the Dart base when there is no Java super class to mirror, or when inherited
        // fields are flattened.
        String dartSuper = "CsonBean";
        if (!flateIncludeSuperClass && !javaClass.isEnum() &&
                javaClass.getSuperclass() != null &&
                !javaClass.getSuperclass().equals(Object.class)) {
            superClasses.add(javaClass.getSuperclass());
            dartSuper = javaClass.getSuperclass().getSimpleName();
        }

        s += "@JsonSerializable()";
        s += "\nclass " + dartClass + " extends " + dartSuper + "{";
        // Escapes $ for Dart exactly as in buildException.
        s += "\n\n\tstatic final String JAVA_TYPE=\"" + javaClass.getName().replace("$", "\\$") + "\";";
        s += "\n\tString getJavaType() => " + dartClass + ".JAVA_TYPE;";

        s += "\n\t" + buildConstructor(dartClass);
        s += "\n\t" + buildClone(dartClass);

        s += "\n\t" + buildFields(javaClass, flateIncludeSuperClass);
        // overwrite is generated only for CsonPojo classes. Exceptions go through buildException,
        // which omits it.
        s += "\n\t" + buildOverwrite(dartClass, javaClass, flateIncludeSuperClass);
        s += "\n\t" + buildSetDynamic(dartClass, javaClass, flateIncludeSuperClass);
        s += "\n\t" + buildGetDynamic(dartClass, javaClass, flateIncludeSuperClass);
        s += "\n\t" + buildFieldsList(dartClass, javaClass);
        s += "\n\t" + buildMethods(dartClass);

        FlutterCode code = (FlutterCode) javaClass.getAnnotation(FlutterCode.class);
        if (code != null && code.value() != null) {
            s += "\n\n\t//Embeded Code:\n\t" + code.value();
        }

        FlutterToString toStr = (FlutterToString) javaClass.getAnnotation(FlutterToString.class);
        if (toStr != null && toStr.value() != null) {
            s += "\n\n\t@override\n\tString toString(){\n\t\t" + toStr.value() + "\n\t}";
        }

        s += "\n}\n";
        return s;
    }

    public static String pojoNameToDart(Class cls) {
        // getSimpleName drops the package and any enclosing class, so a.b.Outer.Inner becomes
        // "Inner". Every Dart reference to a Java type goes through this mapping, including class
        // names and field types.
        return ToolUtilities.replaceAll(cls.getSimpleName(), ".", "_");
    }

    public String buildConstructor(String dartClassName) {
        // The generated no-arg constructor passes JAVA_TYPE to setObjectType, so every instance
        // created in Dart carries its Java class name.
        return "\n\t" + dartClassName + "(){setObjectType(JAVA_TYPE);}";
    }

    public String buildClone(String dartClassName) {
        // The generated clone hands Cson.clone a fresh instance of the same Dart class and
        // forwards the resetConstructUuid flag unchanged.
        return "\n\t" + dartClassName +
                " clone({resetConstructUuid = false}) => Cson.clone(this, " + dartClassName + "(), resetConstructUuid:resetConstructUuid);";
    }

    public String buildMethods(String dartClassName) {
        // The factory lets JavaFactory.fromJson decide from JAVA_TYPE and the JSON. It supplies a
        // fallback closure that calls _$<Class>FromJson, the function json_serializable generates
        // into the .g.dart part. Without that part, the emitted code does not compile.
        String s = "factory " + dartClassName + ".fromJson(Map<String, dynamic> json) {\r\n" +
                "\t\t return JavaFactory.fromJson<" + dartClassName + ">(" + dartClassName + ".JAVA_TYPE, json,\r\n" +
                "        () => _$" + dartClassName + "FromJson(json));\r\n" +
                "  }";
        // An instance method delegates to the factory, so code holding any instance can decode
        // another of the same type.
        s += "\n\t" + dartClassName + " fromJson(Map<String, dynamic> json) => " + dartClassName + ".fromJson(json);";

        // The cascade writes JAVA_TYPE under CsonBean.OBJECT_TYPE_FIELD_NAME into the
        // json_serializable map before Cson.convertToJsonMap receives it, so serialized output
        // always names its Java type.
        s += "\n\n\tMap<String, dynamic> toJson() => Cson.convertToJsonMap(this, _$" + (dartClassName) + "ToJson(this)..[CsonBean.OBJECT_TYPE_FIELD_NAME] = JAVA_TYPE);";
        return s;
    }

    public static List<Field> getAllFields(@SuppressWarnings("rawtypes") Class javaCls, boolean includeSuperClass) {
        List<Field> lstF = null;
        if (includeSuperClass) {
            // With flattening, collection is delegated entirely to ToolBasic.getAllField.
            lstF = ToolBasic.getAllField(javaCls, false);
        } else {
            lstF = new LinkedList<Field>();
            // Without flattening, only this class's declared fields are used, including static and
            // private ones. Callers filter them through isFieldIgnore and Modifier.isStatic.
            Field[] thisFields = javaCls.getDeclaredFields();

            for (Field f : thisFields) {
                if (Modifier.isStatic(f.getModifiers()) == false) {
                    // A non-static field whose name also resolves on the super class is rejected.
                    // The Dart subclass extends the super class, and declaring the same field in
                    // both would clash. Static fields skip this check.
                    if (ToolUtilities.getField(javaCls.getSuperclass(), f.getName()) != null) {
                        throw new RuntimeException("Do not override field from parent class : " + javaCls + "::" + f.getName());
                    }
                }
                lstF.add(f);
            }
        }
        return lstF;
    }

    public String buildOverwrite(String dartClass, @SuppressWarnings("rawtypes") Class javaCls, boolean includeSuperClass) {
        // Generates overwrite(other, onlyNull). super.overwrite always runs first, then fields are
        // copied only when other has this exact Dart type.
        List<Field> lstF = getAllFields(javaCls, includeSuperClass);

        String s = "@override\n" //
                + "\t" + dartClass + " overwrite(covariant CsonPojo other, {onlyNull = false}) {";

        s += "\n\t\tsuper.overwrite(other, onlyNull: onlyNull);";
        s += "\n\t\tif (other is " + dartClass + ") {";
        for (Field f : Nulls.get(lstF)) {
            if (isFieldIgnore(f)) {
                continue;
            } else if (Modifier.isStatic(f.getModifiers()) == false) {
                // With onlyNull false, every field is copied. With onlyNull true, a field is
                // replaced only where Cson.isNULL reports this object's own value as null. For
                // example, name='a' with other.name='b' stays 'a', but a null name becomes 'b'.
                s += "\n" + "\t\t\tif (!onlyNull || Cson.isNULL(" + f.getName() + "))";
                s += "\n" + "\t\t\t\t" + f.getName() + "=other." + f.getName() + ";";
            }
        }
        s += "\n\t\t}";
        s += "\n\t\treturn this;\n\t}";
        return s;
    }

    /**
     * Generate function : bool setField(String fieldName, dynamic object)
     */
    public String buildSetDynamic(String dartClass, @SuppressWarnings("rawtypes") Class javaCls, boolean includeSuperClass) {
        // The generated setField returns true once the super class has accepted the name.
        // Otherwise it switches over this class's non-static, non-ignored field names and returns
        // false for unknown names.
        List<Field> lstF = getAllFields(javaCls, includeSuperClass);

        String s = "@override\n" //
                + "\tbool setField(String fieldName, dynamic object) {";

        s += "\n\t\tif (super.setField(fieldName, object)) return true;";
        s += "\n\t\tswitch (fieldName) {";
        for (Field f : Nulls.get(lstF)) {
            if (isFieldIgnore(f)) {
                continue;
            }
            if (Modifier.isStatic(f.getModifiers()) == false) {
                s += "\n" + "\t\tcase '" + f.getName() + "':";
                // byte[] is kept out of the list branch because simpleType2Flutter maps it to
                // Uint8List, so it takes the plain assignment path.
                if ((f.getType().isArray() || (ToolBasic.isInheritFrom(f.getType(), List.class))) && !isByteArray(f.getType())) {
                    s += buildSetDynamicListField(f);
                } else if (CmnUtil.isInheritFrom(f.getType(), Map.class)) {
                    s += buildSetDynamicMapField(f);
                } else {
                    // Plain assignment from dynamic: if the value's runtime type does not fit the
                    // field, the generated Dart throws a TypeError rather than returning false.
                    s += "\n" + "\t\t\tthis." + f.getName() + "=object;";
                    s += "\n" + "\t\t\treturn true;";
                }
            }
        }
        s += "\n" + "\t\t}\n\t\treturn false;";
        s += "\n\t}\n";
        return s;
    }

    public String buildSetDynamicListField(Field f) {
        // Generated code first tries direct assignment. Only a TypeError, such as a List<dynamic>
        // decoded from JSON assigned to a List<String?> field, triggers a retry with
        // List.from(object). Any other error is rethrown.
        String s = "\n" + "\t\t\ttry{";
        s += "\n" + "\t\t\t\tthis." + f.getName() + "=object;";
        s += "\n" + "\t\t\t} catch (err) {";
        s += "\n" + "\t\t\t\tif (err is TypeError)//Try to convert List<dynamic>";
        s += "\n" + "\t\t\t\t\tthis." + f.getName() + " = List.from(object);";
        s += "\n" + "\t\t\t\telse";
        s += "\n" + "\t\t\t\t\tthrow err;";
        s += "\n" + "\t\t\t}";
        s += "\n" + "\t\t\treturn true;";
        return s;
    }

    public String buildSetDynamicMapField(Field f) {
        // Same pattern as the list case, retrying with Map.from(object) when direct assignment
        // raises a TypeError.
        String s = "\n" + "\t\t\ttry{";
        s += "\n" + "\t\t\t\tthis." + f.getName() + "=object;";
        s += "\n" + "\t\t\t} catch (err) {";
        s += "\n" + "\t\t\t\tif (err is TypeError)//Try to convert Map<String, dynamic>";
        s += "\n" + "\t\t\t\t\tthis." + f.getName() + " = Map.from(object);";
        s += "\n" + "\t\t\t\telse";
        s += "\n" + "\t\t\t\t\tthrow err;";
        s += "\n" + "\t\t\t}";
        s += "\n" + "\t\t\treturn true;";
        return s;
    }

    /**
     * Generate function : List<String> getFields()
     */
    public String buildFieldsList(String dartClass, @SuppressWarnings("rawtypes") Class javaCls) {
        // This uses the same fields as setField and getField. Names from the Dart super class come
        // from super.getFields(), and insertAll(0, ...) puts them before this class's own fields.
        List<Field> lstF = getAllFields(javaCls, flateIncludeSuperClass);
        String s = "@override\n" //
                + "\t List<String> getFields() {";

        // Names are written in field order, each followed by a comma, so a class with no own
        // fields emits "[]".
        s += "\n" + "\tList<String> fields = [";
        for (Field f : Nulls.get(lstF)) {
            if (isFieldIgnore(f)) {
                continue;
            }
            if (Modifier.isStatic(f.getModifiers()) == false) {
                s += "'" + f.getName() + "',";
            }
        }
        s += "];";
        s += "\n" + "\t\tfields.insertAll(0, super.getFields());";
        s += "\n" + "\t\treturn fields;";
        s += "\n\t}\n";
        return s;
    }

    /**
     * Generate function : dynamic getField(String fieldName) {
     */
    public String buildGetDynamic(String dartClass, @SuppressWarnings("rawtypes") Class javaCls, boolean includeSuperClass) {
        // The generated getField asks the super class first and returns that value only when it is
        // non-null. Otherwise it looks up this class's fields, and unknown names return null. A
        // super field whose value is null therefore also falls through and ends as null.
        List<Field> lstF = getAllFields(javaCls, includeSuperClass);

        String s = "@override\n" + "\tdynamic getField(String fieldName) {";
        s += "\n" + "\t\tdynamic o = super.getField(fieldName);";
        s += "\n" + "\t\tif (o != null) return o;";
        s += "\n" + "\t\tswitch (fieldName) {";

        for (Field f : Nulls.get(lstF)) {
            if (isFieldIgnore(f)) {
                continue;
            }
            if (Modifier.isStatic(f.getModifiers()) == false) {
                s += "\n" + "\t\tcase '" + f.getName() + "':";
                s += "\n" + "\t\t\treturn this." + f.getName() + ";";
            }
        }
        s += "\n" + "\t\t}\n\t\treturn null;";
        s += "\n\t}\n";
        return s;
    }

    public void collectRelatedPojo(Class javaCls) throws Exception {
        // Runs buildFields with inherited fields included and discards the text, keeping only the
        // side effects. These fill _relatedPojoClass and externalClasses and raise any field
        // error, such as an unsupported map key, before real generation.
        buildFields(javaCls, true);
    }

    public String buildFields(@SuppressWarnings("rawtypes") Class javaCls, boolean includeSuperClass) throws Exception {
        String s = "";
        // Static fields go through buildStaticField and non-static ones through
        // buildFieldAnnotation plus buildField. Ignored fields are skipped entirely.
        List<Field> lstF = getAllFields(javaCls, includeSuperClass);

        String all_fields = "";
        for (Field f : Nulls.get(lstF)) {
            if (isFieldIgnore(f)) {
                continue;
            }
            try {
                if (Modifier.isStatic(f.getModifiers())) {
                    // Non-public static fields are dropped silently. Public ones become Dart
                    // statics holding their current Java value.
                    if (Modifier.isPublic(f.getModifiers())) {
                        s += "\n\t" + buildStaticField(javaCls, f);
                        s += "\n";
                    }
                } else {
                    // The annotation is built before the declaration, so map key validation in
                    // buildFieldAnnotation throws before type2Flutter runs on the same field.
                    s += "\n\t" + buildFieldAnnotation(f);
                    s += "\n\t" + buildField(javaCls, f);
                    s += "\n";
                    // Collects the FIELD_<name> constants that buildField declares. For fields
                    // name and age, the result is "DECLARED_FIELDS=[FIELD_name, FIELD_age, ]",
                    // which relies on Dart accepting a trailing comma.
                    all_fields += "FIELD_" + f.getName() + ", ";
                }
            } catch (Throwable err) {
                // Catches Throwable, including the ClassCastException thrown for a generic
                // argument that is not a plain class. It rethrows it tagged with class and field
                // name.
                throw new Exception("Failed to build field declaration : " + javaCls + "::" + f.getName(), err);
            }
        }
        s += "\n\tstatic const List<String> DECLARED_FIELDS=[" + all_fields + "];\n";
        return s;
    }

    public static boolean isFieldIgnore(Field f) {
        // A field is skipped if it is transient, private, or annotated @IgnoreField with value
        // true. Package-private, protected and public fields are kept.
        if (Modifier.isTransient(f.getModifiers())) return true;
        if (Modifier.isPrivate(f.getModifiers())) return true;
        IgnoreField ignore = f.getAnnotation(IgnoreField.class);
        if (ignore != null && ignore.value()) return true;
        return false;
    }

    /**
     * 2^53 is the largest magnitude at which every integer is still exactly representable as an
     * IEEE double, the only number type in JavaScript.
     */
    static double MAX_NUM = Math.pow(2, 53);

    public static boolean isRelatedPojoClass(Class cls) {
        // True for subclasses of either base used for generated classes, so both count as related
        // classes.
        return CmnUtil.isInheritFrom(cls, CsonPojo.class) || CmnUtil.isInheritFrom(cls, FeException.class);
    }

    /**
     * Generate a static field declaration with its current value.
     *
     * @param f
     * @throws Exception
     */
    public String buildStaticField(@SuppressWarnings("rawtypes") Class cls, Field f) throws Exception {
        // The value is read from the class through reflection. A null value yields "", so
        // buildFields emits only a blank line and no declaration.
        Object num = ToolUtilities.getFieldValue(cls, f);
        if (num == null) return "";

        String s = "static";
        // final becomes "static const". A non-final static becomes a plain mutable Dart static
        // initialised with the current value.
        if (Modifier.isFinal(f.getModifiers())) {
            s += " const";
        }

        String type = type2Flutter(f);
        s += " " + type + " ";
        s += f.getName() + "=";

        if (!isDartBasicType(type) && isRelatedPojoClass(f.getType())) {
            addRelatedPojoClass(f.getType());
        }

        // Strings and chars are written as double-quoted Dart literals. The three replacements
        // turn an already escaped "\$" into a placeholder, escape every remaining "$" as "\$",
        // then restore the placeholder as "\$". So "a$b" becomes "a\$b", while "a\$b" is not
        // escaped twice.
        if (num instanceof String || num instanceof Character) {
            String sValue = ToolUtilities.textToJava(String.valueOf(num));
            { // dealing with dart's feature
                String fix = "[{<\\DOLLAR>}]";
                sValue = ToolUtilities.replaceAll(sValue, "\\$", fix);
                sValue = ToolUtilities.replaceAll(sValue, "$", "\\$");
                sValue = ToolUtilities.replaceAll(sValue, fix, "\\$");
            }
            s += "\"" + sValue + "\"";
        } else {
            // Any number beyond ±2^53 is refused. Longs get an extra exact comparison because
            // doubleValue rounds. For example, 9007199254740993L (2^53+1) converts to exactly
            // 2^53, passing the double test, but the long comparison still rejects it.
            if ((num instanceof Number) &&
                    (((Number) num).doubleValue() > MAX_NUM || -1 * ((Number) num).doubleValue() > MAX_NUM
                            || (num instanceof Long && Math.abs((Long) num) > (long) MAX_NUM))) {
                throw new Exception("The number field : " + f + "=" + num + " can't be represented exactly in JavaScript.");
            }
            // Other values, such as numbers and booleans, are written using their Java toString
            // form.
            s += num;
        }
        s += ";";
        return s;
    }

    /**
     * Generate the field declaration and its name constant.
     *
     * @param f
     * @throws Exception
     */
    public String buildField(@SuppressWarnings("rawtypes") Class cls, Field f) throws Exception {
        String s = "";
        // Nullability comes from @NullSafe. With an initCode, the field is non-nullable with that
        // initializer, so @NullSafe(initCode="[]") on List<String> gives "List<String?> tags=[];".
        // With an empty initCode, the field is declared late. Without the annotation, the type
        // gets a "?".
        String type = type2Flutter(f);

        String initCode = "";
        NullSafe nullSafe = f.getAnnotation(NullSafe.class);
        if (nullSafe != null) {
            if (!CmnUtil.isStringEmpty(nullSafe.initCode())) {
                s += type + " ";
                initCode = "=" + nullSafe.initCode();
            } else {
                s += "late " + type + " ";
            }
        } else {
            s += type + "? ";
        }
        s += f.getName() + initCode + ";";

        if (!isDartBasicType(type) && isRelatedPojoClass(f.getType())) {
            addRelatedPojoClass(f.getType());
        }

        // The name constant must stay in step with DECLARED_FIELDS, which buildFields builds from
        // the same "FIELD_" prefix.
        s += "\n\tstatic const String FIELD_" + f.getName() + " = '" + f.getName() + "';";

        DefaultGetter dftGetter = f.getAnnotation(DefaultGetter.class);
        if (dftGetter != null) {
            // The getter falls back to the annotation's Dart expression when the field is null.
            // For example, name with value "''" gives "String getName() => name??'';".
            s += "\n" + "\t" + type + " get" + ToolUtilities.makeFirstCharUpper(f.getName()) + "() => " + f.getName() + "??" + dftGetter.value() + ";";
        }

        try {
            // The listener base type is looked up by name. If it cannot be loaded, the
            // ClassNotFoundException is swallowed and no Listener_ constants are produced.
            ClassFactory.loadClass("fe.cmn.widget.ListenerDto");
            if (CmnUtil.isInheritFrom(f.getType(), ClassFactory.loadClass("fe.cmn.widget.ListenerDto"))) {
                s += "\n\tstatic const String Listener_" + f.getName() + " = '" + f.getName() + "';";
            }
        } catch (ClassNotFoundException e) {

        }
        return s;
    }

    @SuppressWarnings("rawtypes")
    public String buildFieldAnnotation(Field f) throws Exception {
        // Returns a @JsonKey line that may be preceded by a static helper. Under @NullSafe, the
        // readValue hook is chosen by the same list, map or other test that buildSetDynamic uses.
        // The chosen decoders depend on the field's Java type.
        Class type = f.getType();
        String paramNull = "";
        NullSafe nullSafe = f.getAnnotation(NullSafe.class);
        if (nullSafe != null) {
            if ((type.isArray() || (ToolBasic.isInheritFrom(type, List.class))) && !isByteArray(type)) {
                paramNull = "readValue: nullsafeReadList, ";
            } else if (ToolBasic.isInheritFrom(type, Map.class)) {
                paramNull = "readValue: nullsafeReadMap, ";
            } else {
                paramNull = "readValue: nullsafeReadValue, ";
            }
        }
        FixedType forceType = f.getAnnotation(FixedType.class);
        if (forceType != null) {
            // A @FixedType field keeps only the readValue hook, because its Dart type is given
            // verbatim and no custom codecs are chosen.
            return "@JsonKey(" + paramNull + ")";
        }

        // Fields typed exactly Object are decoded through Cson.decodeObject.
        if (Object.class.equals(type)) {
            return "@JsonKey(" + paramNull + "fromJson: Cson.decodeObject)";
        } else if (isByteArray(type)) {
            // byte[]
            return "@JsonKey(" + paramNull + "fromJson: Cson.decodeBytes, toJson: Cson.encodeBytes)";
        } else if (ToolBasic.isInheritFrom(type, List.class)) {
            // Only the first type argument is examined. Casting it to Class throws for nested
            // generics such as List<List<String>>, and buildFields reports that throw with the
            // field name.
            Type genType = f.getGenericType();
            boolean isDynamic = false;
            if (genType instanceof ParameterizedType) {
                ParameterizedType pType = (ParameterizedType) genType;
                Type[] pTypes = pType.getActualTypeArguments();
                Class cls = (Class) pTypes[0];
                if (isByteArray(cls)) {
                    // List<byte[]>
                    return "@JsonKey(" + paramNull + "fromJson: Cson.decodeBytesList, toJson: Cson.encodeBytesList)";
                }
                // Not byte[]
                if (Object.class.equals(cls)) {
                    isDynamic = true;
                }
            } else {
                // A raw List, like List<Object>, is decoded as a dynamic list.
                isDynamic = true;
            }
            if (isDynamic) {
                // Object
                return "@JsonKey(" + paramNull + "fromJson: Cson.decodeDynamicList)";
            }
        } else if (ToolBasic.isInheritFrom(type, Map.class)) {
            // Maps are checked in the same way on their type arguments, with the key validated
            // first.
            Type genType = f.getGenericType();
            boolean isDynamic = false;
            if (genType instanceof ParameterizedType) {
                ParameterizedType pType = (ParameterizedType) genType;
                Type[] pTypes = pType.getActualTypeArguments();
                // KEY
                Class clsKey = (Class) pTypes[0];
                // Throws unless the key is String, so a bad key fails here rather than producing
                // Dart that json_serializable would reject.
                verifyValidMapKey(clsKey);
                // VALUE
                Class clsValue = (Class) pTypes[1];
                if (isByteArray(clsValue)) {
                    // Map<String , byte[]>
                    String sType = type2Flutter(f);
                    // json_serializable needs a function reference for fromJson, so a static
                    // helper is declared just above the annotation and the returned text spans two
                    // lines. Its return type comes from type2Flutter, for example "Map<String,
                    // Uint8List?>?".
                    String s = "static " + sType + "? _decode_" + f.getName() + "(Map? o) => Cson.decodeBytesMap(o);";
                    s += "\n\t@JsonKey(" + paramNull + "fromJson: _decode_" + f.getName() + ", toJson: Cson.encodeBytesMap)";
                    return s;
                }
                // Not byte[]
                if (Object.class.equals(clsValue)) {
                    isDynamic = true;
                }
            } else {
                isDynamic = true;
            }
            if (isDynamic) {
                // Map.value == Object
                return "@JsonKey(" + paramNull + "fromJson: Cson.decodeDynamicMap)";
            }
        }
        // Other types fall back to the default handling, giving "@JsonKey()" when there is no
        // @NullSafe.
        return "@JsonKey(" + paramNull + ")";
    }

    public void verifyValidMapKey(Class typeKey) throws Exception {
        // Only String keys are accepted. byte[] gets its own message, so the check order matters
        // for the error text.
        if (isByteArray(typeKey)) {
            throw new Exception("Do not support byte[] to be key of map");
        } else if (!String.class.equals(typeKey)) {
            throw new Exception("Key of map should be type of String");
        }
    }

    @SuppressWarnings("rawtypes")
    public String type2Flutter(Field f) throws Exception {
        // @FixedType replaces the computed type text verbatim.
        FixedType forceType = f.getAnnotation(FixedType.class);
        if (forceType != null) {
            return forceType.value();
        }
        Class type = f.getType();
        if (ToolBasic.isInheritFrom(type, List.class)) {
            Type genType = f.getGenericType();
            if (genType instanceof ParameterizedType) {
                ParameterizedType pType = (ParameterizedType) genType;
                Type[] pTypes = pType.getActualTypeArguments();
                Class cls = (Class) pTypes[0];
                // Element types are made nullable. For example, List<Long> becomes "List<int?>",
                // while a raw List becomes "List".
                return "List<" + simpleType2Flutter(cls) + "?>";
            } else {
                return "List";
            }
        } else if (ToolBasic.isInheritFrom(type, Map.class)) {
            Type genType = f.getGenericType();
            if (genType instanceof ParameterizedType) {
                ParameterizedType pType = (ParameterizedType) genType;
                Type[] pTypes = pType.getActualTypeArguments();
                // KEY
                Class clsKey = (Class) pTypes[0];
                if (isByteArray(clsKey)) {
                    throw new Exception("Do not support byte[] to be key of map");
                }
                // VALUE
                Class clsValue = (Class) pTypes[1];
                // Object values map to dynamic without "?". Other values are made nullable, so
                // Map<String, Double> becomes "Map<String, double?>".
                if (clsValue.equals(Object.class)) {
                    return "Map<" + simpleType2Flutter(clsKey) + ", dynamic>";
                } else {
                    return "Map<" + simpleType2Flutter(clsKey) + ", " + simpleType2Flutter(clsValue) + "?>";
                }
            } else {
                return "Map";
            }
        } else {
            // Arrays are not Lists, so they are handled here. For example, int[] becomes
            // "List<int>".
            return simpleType2Flutter(f.getType());
        }
    }

    /**
     * Whether the field holds byte[] data, directly or as element/key/value of a List or Map.
     *
     * @param f
     */
    @SuppressWarnings("rawtypes")
    public static boolean isFieldByteArray(Field f) throws Exception {
        // Checks only one level: the field itself, a List element, or a Map key or value.
        if (isByteArray(f.getType())) {
            return true;
        }
        if (ToolBasic.isInheritFrom(f.getType(), List.class)) {
            Type genType = f.getGenericType();
            if (genType instanceof ParameterizedType) {
                ParameterizedType pType = (ParameterizedType) genType;
                Type[] pTypes = pType.getActualTypeArguments();
                Class cls = (Class) pTypes[0];
                return isByteArray(cls);
            } else {
                // A raw List or Map throws here, while buildFieldAnnotation treats it as dynamic.
                throw new Exception("Do not support dynamic List : " + f.getDeclaringClass() + "::" + f.getName());
            }
        }
        if (ToolBasic.isInheritFrom(f.getType(), Map.class)) {
            Type genType = f.getGenericType();
            if (genType instanceof ParameterizedType) {
                ParameterizedType pType = (ParameterizedType) genType;
                Type[] pTypes = pType.getActualTypeArguments();
                // KEY
                Class clsKey = (Class) pTypes[0];
                // VALUE
                Class clsValue = (Class) pTypes[1];
                return isByteArray(clsKey) || isByteArray(clsValue);
            } else {
                throw new Exception("Do not support dynamic Map : " + f.getDeclaringClass() + "::" + f.getName());
            }
        }
        return false;
    }

    public static boolean isGsonExpose(Field f) {
        Expose exp = f.getAnnotation(Expose.class);
        // True only when @Expose is present and its serialize flag is set.
        return exp != null && exp.serialize();
    }

    public static boolean isByteArray(@SuppressWarnings("rawtypes") Class cls) {
        // True only for arrays whose component type is Byte or byte. Non-arrays and other
        // component types return false.
        if (!cls.isArray()) return false;
        cls = cls.getComponentType();
        return //
                ToolBasic.isInheritFrom(cls, java.lang.Byte.class) || ToolBasic.isInheritFrom(cls, byte.class);
    }

    @SuppressWarnings("rawtypes")
    public String simpleType2Flutter(Class type) throws Exception {
        // Order matters: collections are caught before the numeric checks, and unmatched types
        // fall through to the external-class case. All integer widths, including Long, become int,
        // which is why buildStaticField guards the 2^53 range. Float and Double become double.
        if (ToolUtilities.isInheritFrom(type, List.class)) return "List";
        if (ToolUtilities.isInheritFrom(type, Map.class)) return "Map";

        if (Object.class.equals(type)) return "Object";

        if (ToolBasic.isInheritFrom(type, java.lang.Integer.class) || ToolBasic.isInheritFrom(type, java.lang.Integer.TYPE)) return "int";
        if (ToolBasic.isInheritFrom(type, java.lang.Short.class) || ToolBasic.isInheritFrom(type, java.lang.Short.TYPE)) return "int";
        if (ToolBasic.isInheritFrom(type, java.lang.Long.class) || ToolBasic.isInheritFrom(type, java.lang.Long.TYPE)) return "int";
        if (ToolBasic.isInheritFrom(type, java.lang.Byte.class) || ToolBasic.isInheritFrom(type, java.lang.Byte.TYPE)) return "int";

        if (ToolBasic.isInheritFrom(type, java.lang.Double.class) || ToolBasic.isInheritFrom(type, java.lang.Double.TYPE)) return "double";
        if (ToolBasic.isInheritFrom(type, java.lang.Float.class) || ToolBasic.isInheritFrom(type, java.lang.Float.TYPE)) return "double";

        if (ToolBasic.isInheritFrom(type, java.lang.Boolean.class) || ToolBasic.isInheritFrom(type, java.lang.Boolean.TYPE)) return "bool";

        // Only primitive char maps to String here, alongside String itself.
        if (ToolBasic.isInheritFrom(type, java.lang.String.class) || ToolBasic.isInheritFrom(type, java.lang.Character.TYPE)) return "String";

        ///////////////////////////////////////////////////////////////
        if (type.isArray()) {
            @SuppressWarnings({"rawtypes", "unchecked"}) Class cmpType = type.getComponentType();
            // byte arrays become Uint8List, and char[] becomes a single String. Other arrays
            // recurse on their component type, so String[] becomes "List<String>" and Foo[]
            // becomes "List<Foo>" after recording Foo.
            if (isByteArray(type)) {
                return "Uint8List";
            } else if (cmpType.equals(Integer.TYPE) || cmpType.equals(java.lang.Integer.class) //
                    || cmpType.equals(Short.TYPE) || cmpType.equals(java.lang.Short.class)) {
                return "List<int>";
            } else if (cmpType.equals(Long.TYPE) || cmpType.equals(java.lang.Long.class)) {
                return "List<int>";
            } else if (cmpType.equals(Float.TYPE) || cmpType.equals(java.lang.Float.class) //
                    || cmpType.equals(Double.TYPE) || cmpType.equals(java.lang.Double.class)) {
                return "List<double>";
            } else if (cmpType.equals(Character.TYPE)) { // char[] ==> String
                return "String";
            } else {
                return "List<" + simpleType2Flutter(cmpType) + ">";
            }
        }

        // Every other type is treated as a generated or external Dart class. For example, a field
        // of type a.b.Address adds "a.b.Address" to externalClasses and returns "Address".
        // buildPojo later removes the names it generated itself.
        externalClasses.add(type.getName());

        return pojoNameToDart(type);
    }

    public String getFileName(@SuppressWarnings("rawtypes") Package pkg) {
        // For example, package a.b.model becomes "a_b_model". This is the base of the part file
        // name in buildFileHead.
        return ToolUtilities.replaceAll(pkg.getName(), ".", "_");
    }

    public String buildFileHead(@SuppressWarnings("rawtypes") Package pkg, boolean genGPart) {
        // Emits the imports the generated classes rely on: JsonKey, Uint8List and Cson.
        String s = (""//
                + "import 'package:json_annotation/json_annotation.dart';"
                + "\nimport 'dart:typed_data';"//
                + "\nimport 'package:core/cmn/cson/cson.dart';");

        s += "\n" + ("\n/*============ NOTICE ================"
                + "\nTo generate the following file with command : flutter pub run build_runner build"
                + "\nAnd make sure that these plugins are included : "
                + "\n\tdev_dependencies:"
                + "\n\t\t  build_runner: ^2.0.6"
                + "\n\t\t  json_serializable: ^5.0.0"
                + "\n*/");

        if (genGPart) {
            // When requested, a part directive for "<package_with_underscores>.g.dart" is added,
            // where build_runner writes the _$...FromJson and _$...ToJson functions.
            s += "\npart '" + getFileName(pkg) + ".g.dart';";
        }
        return s;
    }

    public String getPackageName(Class javaClass) {
        // A class without a package yields "". Otherwise the package name has its dots replaced by
        // underscores.
        return ToolBasic.replaceAll(javaClass.getPackage() == null ? "" : javaClass.getPackage().getName(), ".", "_");
    }

    @SuppressWarnings("rawtypes")
    public static String printCode(Class... cls) throws Exception {
        // Shortcut with both headers and the external-class warning enabled.
        return printCode(true, true, cls);
    }

    /**
     *  Convenient Tool.
     *
     * @param printHeader
     * @param printWarn
     * @param cls
     * @throws Exception
     */
    public static String printCode(boolean printHeader, boolean printWarn, @SuppressWarnings("rawtypes") Class... cls) throws Exception {
        String sb = "";
        // A fresh coder per call keeps its sets from leaking between printCode calls.
        FlutterPojoCoder c = new FlutterPojoCoder();
        sb = c.buildPojo(cls);
        if (printHeader) {
            Set<Package> setPkg = new HashSet<Package>();
            for (Class clz : cls) {
                setPkg.add(clz.getPackage());
            }
            // One header per distinct package, in HashSet order. The header is built with genGPart
            // false, so the Package itself is never dereferenced.
            for (Package pkg : setPkg) {
                sb += "\n=============HEADER============\n"
                        + c.buildFileHead(pkg, false);
            }
        }
        // After buildPojo removes the generated classes, what remains is the set of referenced
        // types that still need Dart code from elsewhere.
        if (printWarn && !c.getExternalClasses().isEmpty()) {
            sb += "\n============WARNING!=============\n"
                    + c.getExternalClasses();
        }
        return sb;
    }

    /**
     * Get the element type of a Collection, or the value type of a Map
     *
     * @param pClass
     * @param gType
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public static Class getGenericType(Class pClass, Type gType) throws Exception {
        // A Collection returns its element type and a Map its value type. Any other class is
        // returned unchanged.
        if (CmnUtil.isInheritFrom(pClass, Collection.class)) {
            // The type must be parameterized, with at least one argument, or CmnUtil.assertTrue
            // fails with the message.
            CmnUtil.assertTrue(gType instanceof ParameterizedType, "Please define generics type for parameter : " + pClass);
            Type[] types = ((ParameterizedType) gType).getActualTypeArguments();
            CmnUtil.assertTrue(CmnUtil.getObjectSize(types) >= 1, "Please define generics type for parameter : " + pClass);
            String type = types[0].getTypeName();
            if (Object.class.getName().equals(type)) throw new Exception("Do not support generic type = Object");
            // The argument is reloaded by its type name through ClassFactory, and an Object
            // argument is rejected.
            return ClassFactory.loadClass(type);
        }
        if (CmnUtil.isInheritFrom(pClass, Map.class)) {
            CmnUtil.assertTrue(gType instanceof ParameterizedType, "Please define generics type for parameter : " + pClass);
            Type[] types = ((ParameterizedType) gType).getActualTypeArguments();
            // A Map needs at least two type arguments, and the second one is used.
            CmnUtil.assertTrue(CmnUtil.getObjectSize(types) >= 2, "Please define generics type for parameter : " + pClass);
            String type = types[1].getTypeName();
            if (Object.class.getName().equals(type)) throw new Exception("Do not support generic type = Object");
            return ClassFactory.loadClass(type);
        }
        return pClass;
    }
}
