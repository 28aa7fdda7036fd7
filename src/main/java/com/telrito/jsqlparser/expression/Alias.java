package com.telrito.jsqlparser.expression;

import java.io.Serializable;

/**
 * The alias of a table or sub-select; written with AS when useAs is set.
 */
public class Alias implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private boolean useAs = true;

    public Alias() {
    }

    public Alias(String name) {
        setName(name);
    }

    public Alias(String name, boolean useAs) {
        setName(name);
        this.useAs = useAs;
    }

    public String getName() {
        return name;
    }

    /**
     * The name is stored without its surrounding quotes.
     */
    public void setName(String name) {
        this.name = AbsExpression.stringWithoutQuote(name);
    }

    public boolean isUseAs() {
        return useAs;
    }

    public void setUseAs(boolean useAs) {
        this.useAs = useAs;
    }

    @Override
    public String toString() {
        return (useAs ? " AS " : " ") + name;
    }
}
