package com.telrito.jsqlparser.expression;

import com.querydsl.core.types.Constant;
import com.querydsl.core.types.dsl.Expressions;
import com.telrito.dsl.sql.SQLOps;

/**
 * A "?" in a prepared statement.
 * <p>
 * The index is held as a constant expression; a class type can be given
 * for the bind argument.
 */
public class JdbcParameter<T> extends UniExpression<Object >{
    /**
     * Serialization version, kept at 1L.
     */
    private static final long serialVersionUID = 1L;
    // 是否启用用位置参数
    private boolean useFixedIndex = false ;
    
    /**
     * Reported by getEgressType; the constructors without a class use Object.class.
     */
    Class<?> clazz ;
    public JdbcParameter() {
        this(Object.class) ;
    }
    public JdbcParameter(Class<?> clazz) {
        super(SQLOps.JDBC);  
        this.clazz = clazz ;
    }
    public JdbcParameter(Integer index, boolean useFixedIndex) {
        this(Object.class,index, useFixedIndex) ;
    }
    public JdbcParameter(Class<?> clazz, Integer index, boolean useFixedIndex) {
        // Sets the JDBC operator before setIndex stores the index as this expression's single
        // constant operand.
        this(clazz);
        setIndex(index);
        this.useFixedIndex = useFixedIndex;
    }
    /**
     * Get the index of the jdbc parameter
     *
     * @return the index of the jdbc parameter
     */
    public Integer getIndex() {
        // Works only while the operand is the Constant stored by setIndex; any other operand fails
        // this cast.
        return (Integer )((Constant<?>)getExpression()).getConstant();
    }

    /**
     * Set the index of the jdbc parameter
     *
     * @param index index of the parameter
     */
    public void setIndex(Integer index) {
        setExpression((Expression<?>) Expressions.constant(index)) ;
    }

    public boolean isUseFixedIndex() {
        return useFixedIndex;
    }

    public void setUseFixedIndex(boolean useFixedIndex) {
        this.useFixedIndex = useFixedIndex;
    }

    /**
     * Always the literal "?", whatever the index or useFixedIndex.
     */
    public com.querydsl.core.types.Expression<Object> converTo() {
        return Expressions.constant("?") ;
    }
    @Override
    public Class<?> getEgressType() { return clazz ; }
}
