/*
 * Declares a single hook that inspects a given class, returning nothing.
 */
package cn.synoza.throne.steel.common.util;

public interface ResourceChecker {
	
	public void check(Class<?> clazz);

}
