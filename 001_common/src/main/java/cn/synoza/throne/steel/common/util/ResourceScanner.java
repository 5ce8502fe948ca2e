/*
 * Declares a scan mapping keys to classes found under a package, with a default package and
 * class-file pattern.
 */
package cn.synoza.throne.steel.common.util;

import java.util.Map;

public interface ResourceScanner<D , T > {

	public static final String SEARCH_BASE_PACKAGE = "cn.synoza.throne";
	public static final String CLASS_RESOURCE_PATTERN = "**/*.class";
	
	public Map<D, Class<T>> scan(String base_package) throws Exception;

}
