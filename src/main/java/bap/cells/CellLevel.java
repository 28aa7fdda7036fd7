/*
 * Runtime-retained annotation giving a class or interface an integer cell level, which can be read
 * by reflection.
 */
package bap.cells;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Level of a cell class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CellLevel {
	int value();
}
