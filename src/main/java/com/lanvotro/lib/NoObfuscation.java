/*
 * Empty interface: it declares no methods or constants.
 */
package com.lanvotro.lib;

public interface NoObfuscation {
}
