/*
 * Sort order for results; DESC comes first, with ordinal 0.
 */
package cn.synoza.throne.steel.common.http.enums;

public enum SortDirection {
    DESC, ASC
}
