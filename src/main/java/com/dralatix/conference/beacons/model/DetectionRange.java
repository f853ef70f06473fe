package com.dralatix.conference.beacons.model;

/**
 * Distance ranges of a beacon, nearest first. A beacon's configured detection range (metres, from
 * the beacons table) and every measured distance map to one of them. UNKNOWN stands for a distance
 * that could not be estimated (the library reports a negative one).
 */
public enum DetectionRange {
    IMMEDIATE(0.5),
    NEAR(3.0),
    FAR(Double.MAX_VALUE),
    UNKNOWN(Double.NaN);

    private final double mMaxMetres;

    DetectionRange(double maxMetres) {
        mMaxMetres = maxMetres;
    }

    /**
     * The range a distance in metres falls in; never null.
     */
    public static DetectionRange parse(double distance) {
        if (distance >= 0) {
            for (DetectionRange range : values()) {
                if (distance <= range.mMaxMetres) return range;
            }
        }
        return UNKNOWN;
    }

    /**
     * Called on a configured range: true when the beacon moves from previous into this range
     * (current is this range or a nearer one, previous was null or outside it). The same range on
     * both sides also counts: BeaconEvent only reports an unchanged range when the beacon expired,
     * and that re-fires as a fresh entry.
     */
    public boolean isEntering(DetectionRange previous, DetectionRange current) {
        return contains(current) && (previous == null || previous == current || !contains(previous));
    }

    private boolean contains(DetectionRange range) {
        return range != UNKNOWN && range.ordinal() <= ordinal();
    }
}
