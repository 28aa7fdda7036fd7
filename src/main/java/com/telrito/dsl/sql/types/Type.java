package com.telrito.dsl.sql.types;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.annotation.Nullable;

/**
 * Type provides an abstraction for type definitions
 *
 * @param <T>
 */
public interface Type<T> {

    /**
     * Gets the int[] of SQL types which are applicable for this type
     */
    int[] getSQLTypes();

    /**
     * Gets the type represented by {@code this}
     */
    Class<T> getReturnedClass();

    /**
     * Gets the literal for the given value
     */
    String getLiteral(T value);

    /**
     * Gets the value for the given index from the {@link ResultSet}
     */
    @Nullable
    T getValue(ResultSet rs, int startIndex) throws SQLException;

    /**
     * Set the value for the given index to the {@link PreparedStatement}
     */
    void setValue(PreparedStatement st, int startIndex, T value) throws SQLException;
}
