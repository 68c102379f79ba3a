/*
 * Keeps a process-wide map from name to neural-net row in static members, so every caller shares
 * one map.
 */
package com.cyvelix.processcache;

import com.lib.nn.model.AFneuralNet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The process's cache of neural-net weights, keyed by name.
 */
public class ECacheService {

    public static boolean cacheFlag = false;

    /**
     * ConcurrentHashMap lets several threads remove entries without a lock. It rejects null keys,
     * so removing a null name throws.
     */
    private static final Map<String, AFneuralNet> neuralNetWeight0Cache = new ConcurrentHashMap<>();

    /** Evicts the cached weight of that name, so the next read goes to the store. */
    public static void removeNeuralNetObjWeight0(String name) {
        neuralNetWeight0Cache.remove(name);
    }
}
