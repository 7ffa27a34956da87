/*
 * Holds one process-wide concurrent map from string keys to lists, reachable directly or through
 * the getter.
 */
package org.lordazo.communication.packet;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class AliveCheckHashtable {
    public static final ConcurrentHashMap<String, List> aliveCheck = new ConcurrentHashMap<>();

    public static ConcurrentHashMap getAliveCheck() {
        return aliveCheck;
    }
}
