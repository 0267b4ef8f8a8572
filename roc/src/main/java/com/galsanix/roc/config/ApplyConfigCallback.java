/*
 * Callback that receives a key-to-value config map and reports whether applying it succeeded.
 */
package com.galsanix.roc.config;

import java.util.Map;

public interface ApplyConfigCallback {
    public boolean apply(Map<String, Object> configs);
}
