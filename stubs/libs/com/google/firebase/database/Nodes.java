// Stand-in for com.google.firebase.database (Firebase Realtime Database; not served by any registry), written for this project: only the members the app calls.
// Tree values of the in-process database: conversion from and to Java values, paths and ordering.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A node of the tree is either a leaf (String, Long, Double or Boolean) or an unmodifiable sorted
 * map of child name to node. Nodes are never changed once built: a write builds new maps along its
 * path, so an old root still describes the data as it was before the write. An absent value is
 * null; a map never holds an empty map or a null.
 */
final class Nodes {

    private Nodes() {
    }

    /**
     * Children are kept in the database's key order: names that read as 32-bit integers first, by
     * number, then the others as strings.
     */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = asInt(a);
        Integer ib = asInt(b);
        if (ia != null && ib != null) return Integer.compare(ia, ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };

    private static Integer asInt(String key) {
        try {
            int value = Integer.parseInt(key);
            // "007" or "+7" are names, not numbers
            return String.valueOf(value).equals(key) ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Splits a slash-separated path; empty segments ("a//b", leading or trailing "/") are dropped. */
    static List<String> split(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) segments.add(segment);
        }
        return segments;
    }

    static List<String> join(List<String> base, List<String> more) {
        List<String> path = new ArrayList<>(base);
        path.addAll(more);
        return Collections.unmodifiableList(path);
    }

    /** The node at the path below the given node, or null. */
    static Object at(Object node, List<String> path) {
        Object current = node;
        for (String segment : path) {
            if (!(current instanceof Map)) return null;
            current = ((Map<?, ?>) current).get(segment);
        }
        return current;
    }

    /** The children of a node in key order; a leaf or an absent node has none. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> children(Object node) {
        if (node instanceof Map) return (Map<String, Object>) node;
        return Collections.emptyMap();
    }

    /** A new tree where the node at path[from..] below the given node is replaced (null removes it). */
    static Object setAt(Object node, List<String> path, int from, Object value) {
        if (from == path.size()) return value;
        TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
        children.putAll(children(node));
        String name = path.get(from);
        Object child = setAt(children.get(name), path, from + 1, value);
        if (child == null) {
            children.remove(name);
        } else {
            children.put(name, child);
        }
        return children.isEmpty() ? null : Collections.unmodifiableSortedMap(children);
    }

    /**
     * Turns what the app writes into a node: maps (nested), lists as children named by index,
     * strings, booleans and numbers. Whole-valued doubles become longs, as numbers read back from
     * the database do; null, empty maps and empty lists mean no value.
     */
    static Object fromJava(Object value) {
        if (value == null) return null;
        if (value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && d >= Long.MIN_VALUE && d <= Long.MAX_VALUE) return (long) d;
            return d;
        }
        if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Map) {
            TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = fromJava(entry.getValue());
                if (child != null) children.put(String.valueOf(entry.getKey()), child);
            }
            return children.isEmpty() ? null : Collections.unmodifiableSortedMap(children);
        }
        if (value instanceof Collection) {
            TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
            int index = 0;
            for (Object item : (Collection<?>) value) {
                Object child = fromJava(item);
                if (child != null) children.put(String.valueOf(index), child);
                index++;
            }
            return children.isEmpty() ? null : Collections.unmodifiableSortedMap(children);
        }
        throw new IllegalArgumentException("Cannot store a value of " + value.getClass().getName()
                + " in the database");
    }

    /**
     * Turns a node into fresh Java values: a HashMap for a branch, or an ArrayList (with nulls for
     * gaps) when its names are all indexes and at least half of the slots up to the highest are
     * filled; leaves as they are.
     */
    static Object toJava(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> children = children(node);
        int max = -1;
        boolean indexed = true;
        for (String name : children.keySet()) {
            Integer index = asInt(name);
            if (index == null || index < 0) {
                indexed = false;
                break;
            }
            max = Math.max(max, index);
        }
        if (indexed && max < 2 * children.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<String, Object> entry : children.entrySet()) {
                list.set(Integer.parseInt(entry.getKey()), toJava(entry.getValue()));
            }
            return list;
        }
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : children.entrySet()) {
            map.put(entry.getKey(), toJava(entry.getValue()));
        }
        return map;
    }

    /** Order of values for orderByChild: absent, false, true, numbers, strings, then branches. */
    static int compareValues(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) return Integer.compare(rankA, rankB);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (Boolean.FALSE.equals(value)) return 1;
        if (Boolean.TRUE.equals(value)) return 2;
        if (value instanceof Number) return 3;
        if (value instanceof String) return 4;
        return 5;
    }

    /** The names of a node's children in query order: by key, or by the value at orderBy, then key. */
    static List<String> ordered(Map<String, Object> children, List<String> orderBy) {
        List<String> names = new ArrayList<>(children.keySet());
        if (orderBy == null) {
            names.sort(KEY_ORDER);
        } else {
            names.sort((a, b) -> {
                int byValue = compareValues(at(children.get(a), orderBy), at(children.get(b), orderBy));
                return byValue != 0 ? byValue : KEY_ORDER.compare(a, b);
            });
        }
        return names;
    }
}
