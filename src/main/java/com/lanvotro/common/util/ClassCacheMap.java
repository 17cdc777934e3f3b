/*
 * A raw HashMap subclass that adds no members or behaviour of its own.
 */
package com.lanvotro.common.util;

import java.util.HashMap;

public class ClassCacheMap extends HashMap {
}
