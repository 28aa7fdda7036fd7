/*
 * Converts parsed ORDER BY elements into querydsl OrderSpecifiers. The sort expression is
 * converted by a wrapped ExpressionDeParser. visit stores its result in a field instead of
 * returning it, and converOrderSpecifier pairs the accept call with a read of that field. Each
 * conversion overwrites the previous result.
 */
package com.telrito.jsqlparser.util.deparser;

import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Order;
import com.querydsl.core.types.OrderSpecifier;
import com.telrito.dsl.sql.Configuration;
import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.statement.select.OrderByElement;
import com.telrito.jsqlparser.statement.select.OrderByVisitor;

public class OrderByDeparser implements OrderByVisitor {

  private final ExpressionDeParser expressionDeParser;
  /**
   * This holds only the most recent visit's result. It is null until the first element has been
   * visited.
   */
  private OrderSpecifier<?> lastOrderSpecifier = null;

  public ExpressionDeParser getExpressionDeParser() {
    return expressionDeParser;
  }

  public OrderSpecifier<?> getLastOrderSpecifier() {
    return lastOrderSpecifier;
  }

  public OrderByDeparser(Variable2Value v) {
    this(new ExpressionDeParser(v));
  }

  public OrderByDeparser(Configuration configureation, Variable2Value v) {
    this(new ExpressionDeParser(configureation, v));
  }

  public OrderByDeparser(ExpressionDeParser expressionDeParser) {
    this.expressionDeParser = expressionDeParser;
  }

  @Override
  public void visit(OrderByElement orderBy) throws SqlVisitException {
    Expression<?> e = this.expressionDeParser.converExpression(orderBy.getExpression());
    // A non-ascending element becomes DESC.
    Order order = orderBy.isAsc() ? Order.ASC : Order.DESC;
    OrderByElement.NullOrdering nullOrdering = orderBy.getNullOrdering();
    // Without an explicit NULLS FIRST or LAST, the two-argument constructor leaves null placement
    // to querydsl's default.
    if (nullOrdering != null) {
      lastOrderSpecifier = new OrderSpecifier(
          order,
          e,
          nullOrdering == OrderByElement.NullOrdering.NULLS_FIRST
              ? OrderSpecifier.NullHandling.NullsFirst
              : OrderSpecifier.NullHandling.NullsLast);
    } else {
      lastOrderSpecifier = new OrderSpecifier(order, e);
    }
  }

  /**
   * accept dispatches back to visit above, and the stored specifier is read immediately after.
   * Example: "b DESC NULLS LAST" yields an OrderSpecifier of DESC on b with NullsLast.
   */
  public OrderSpecifier<?> converOrderSpecifier(OrderByElement orderBy) throws SqlVisitException {
    orderBy.accept(this);
    return getLastOrderSpecifier();
  }
}
