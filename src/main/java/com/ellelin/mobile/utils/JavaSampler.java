/*
 * Collects nested timing measurements and writes them out as JSON text. measure and finish must
 * come in matching pairs. measure descends into a child map of the current tier, creating it on
 * first use, and pushes the parent and the start time. finish adds elapsed times and a call count
 * to the tier and returns to the parent. flush passes the whole tree to the static flusher and
 * clears it. All three calls do nothing until enabled(true) is called.
 */
package com.ellelin.mobile.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class JavaSampler {
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd / HH:mm:ss");
    private static final String LOCAL_TIME = "_localtime";
    private static final String SELF = "_self";
    private static final String TOTAL = "_total";
    private static final String CALL_COUNT = "_call_count";
    private static final String TIMESTAMP = "_timestamp_nano";
    private static JavaSampler instance = new JavaSampler();
    /**
     * The default flusher discards records until setFlusher installs another.
     */
    private static Flusher flusher = new Flusher() {
        @Override
        public void flush(String record) {

        }
    };
    private Map<String, Object> measurements = new HashMap<>();
    private Map<String, Object> currentTier = measurements;
    private Stack<Map<String, Object>> stack = new Stack<>();
    private Stack<Long> nanosStack = new Stack<>();
    private long nanos = 0;
    private static boolean enabled = false;

    /**
     * Start measurement (in active tier).
     * @param name measurement name
     */
    public static void measure(String name) {
        if (enabled) {
            instance.doMeasure(name);
        }
    }

    /**
     * Stop current measurement.
     * @param name current measurement name
     */
    public static void finish(String name) {
        if (enabled) instance.doFinish(name);
    }

    /**
     * Sends collected measurements to the flusher and resets them.
     */
    public static void flush() {
        if (enabled) instance.doFlush();
    }

    public static void setFlusher(Flusher f) {
        flusher = f;
    }

    public static void enabled(boolean enable) {
        enabled = enable;
    }

    /**
     * Repeated names under one parent share one map, so their times and call counts add up.
     */
    private void doMeasure(String name) {
        if (!currentTier.containsKey(name)) currentTier.put(name, new HashMap<String, Object>());
        stack.push(currentTier);
        currentTier = (Map<String, Object>) currentTier.get(name);

        nanos = System.nanoTime();
        nanosStack.push(nanos);
    }

    private void doFinish(String name) {
        // self is timed from nanos, the start of the most recently started measurement at any
        // depth, while total pops this measurement's own start. Example: measure("a") at 0,
        // measure("b") at 10, finish("b") at 15, finish("a") at 20 gives b self 5 and total 5, and
        // a self 10 and total 20.
        long self = System.nanoTime() - nanos;
        long total = System.nanoTime() - nanosStack.pop();

        long currentTotal = 0;
        if (currentTier.containsKey(TOTAL)) {
            currentTotal = (Long) currentTier.get(TOTAL);
        }

        int currentCallCount = 0;
        if (currentTier.containsKey(CALL_COUNT)) {
            // Counts are stored as Integer and times as Long, so these casts match what this
            // method writes.
            currentCallCount = (int) currentTier.get(CALL_COUNT);
        }

        currentTotal += total;
        currentTier.put(TOTAL, currentTotal);


        long currentSelf = 0;
        if (currentTier.containsKey(SELF)) {
            currentSelf = (Long) currentTier.get(SELF);
        }
        currentSelf += self;

        currentTier.put(SELF, currentSelf);

        currentTier.put(CALL_COUNT, ++currentCallCount);

        currentTier = stack.pop();
    }

    private void doFlush() {
        // These keys go into the root map, so they appear at the top level of every flushed
        // record.
        measurements.put(TIMESTAMP, System.nanoTime());
        measurements.put(LOCAL_TIME, DATE_FORMAT.format(new Date()));

        write(toJson(measurements));
        // Clears the collected data, and the start times when no measurement is open; currentTier
        // and stack are not reset.
        measurements.clear();
        if (stack.isEmpty()) {
            nanos = 0;
            nanosStack.clear();
        }
    }

    /**
     * Keys and string values are quoted without escaping, nested maps recurse, lists throw, and
     * other values use toString, for example {"_total":20,"_call_count":1}.
     */
    private String toJson(Map<String, Object> map) {
        StringBuilder result = new StringBuilder();
        result.append("{");


        int count = map.size();
        int i = 0;
        for (Map.Entry<String, Object> item: map.entrySet()) {
            i++;

            result.append("\"");
            result.append(item.getKey());
            result.append("\"");

            result.append(":");

            if (item.getValue() instanceof Map) {
                result.append(toJson((Map<String, Object>) item.getValue()));
            } else if (item.getValue() instanceof List) {
                throw new RuntimeException("unsupported");
            } else {
                if (item.getValue() instanceof String) {
                    result.append("\"" + item.getValue() + "\"");
                } else {
                    result.append(item.getValue());
                }
            }
            // A comma follows every entry except the last, found by comparing i with the map size.
            if (i != count) {
                result.append(",");
            }
        }


        result.append("}");
        return result.toString();
    }

    private void write(Object json) {
        flusher.flush(json.toString());
    }

    public interface Flusher {
        void flush(String record);
    }
}
