/*
 * Builds ids from the prefix plus count random lowercase letters and digits.
 */
package cn.synoza.throne.steel.common.util;

import org.apache.commons.lang3.RandomStringUtils;

public class IdUtils {

	public static String generatId(String prefix, int count) {
		return prefix + RandomStringUtils.random(count, true, true).toLowerCase();
	}

}
