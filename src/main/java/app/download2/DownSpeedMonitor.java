/*
 * Turns successive size reports for a download into a bytes-per-second figure, and groups download
 * ids under a package key so one call can drop every sample of that package. computeSpeed first
 * files the id under its group, then keeps a three-slot list per id and recomputes the speed only
 * when more than 500 ms have passed since the last stored sample. clearGroup removes the sample
 * lists of every id filed under a group. Both maps are static, so all callers share the same
 * samples.
 */
package app.download2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class DownSpeedMonitor {

    // per download id: [last size, last sample time, last speed]
    public static HashMap<String, ArrayList<Long>> speedSamples = new HashMap<>();
    public static HashMap<String, Set<String>> downIdsByGroup = new HashMap<>();

    public static long computeSpeed(String pkg, String id, long size) {
        Set<String> group = downIdsByGroup.get(pkg);
        if (group == null) {
            group = new HashSet<>();
            downIdsByGroup.put(pkg, group);
        }
        group.add(id);
        // Stays 0 on the first call for an id, so the first report can never take the recompute
        // branch.
        long newDelay = 0;
        ArrayList<Long> samples = speedSamples.get(id);
        if (samples == null) {
            samples = new ArrayList<>();
            speedSamples.put(id, samples);
        } else {
            newDelay = System.currentTimeMillis() - samples.get(1);
        }
        // A new list is empty here, so the first report stores the baseline size, the current time
        // and a speed of 0, and the call returns 0.
        if (samples.size() < 2) {
            samples.add(size);
            samples.add(System.currentTimeMillis());
            samples.add(0L);
        } else if (newDelay > 500) {
            long newSpeed = 0;
            // If the size did not grow, the speed is 0, but the baseline size and time are still
            // replaced below.
            if (size > samples.get(0)) {
                // Multiplication comes first. Example: 3000 more over 1500 ms gives 3000*1000 =
                // 3000000, over 1500 = 2000 per second.
                newSpeed = (size - samples.get(0)) * 1000 / newDelay;
            }

            samples.set(0, size);
            samples.set(1, System.currentTimeMillis());
            samples.set(2, newSpeed);
        }
        return samples.get(2);
    }

    /**
     * Only the sample lists go; the group's id set stays in downIdsByGroup and keeps collecting
     * ids.
     */
    public static void clearGroup(String pkg) {
        Set<String> downIds = downIdsByGroup.get(pkg);
        if (downIds != null) {
            for (String id : downIds) {
                speedSamples.remove(id);
            }
        }
    }

}
