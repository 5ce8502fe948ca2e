/*
 * Filter operators: ordering comparisons, inequality, set membership and pattern matching.
 */
package cn.synoza.throne.steel.common.http.enums;

public enum FilterOperator {
     LT, LE, GT, GE, NE, IN, LIKE
}
