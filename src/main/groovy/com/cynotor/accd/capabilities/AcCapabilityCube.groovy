/*
 * Holds a set of capability rows compared by value; fromRows rejects empty input through a Groovy
 * assert, which runs regardless of JVM flags.
 */
package com.cynotor.accd.capabilities

import groovy.transform.EqualsAndHashCode

@EqualsAndHashCode
class AcCapabilityCube {
    Set<AcCapabilityCubeRow> rows

    static AcCapabilityCube fromRows(Collection<AcCapabilityCubeRow> rows) {
        assert !rows.isEmpty()
        new AcCapabilityCube(rows: rows)
    }

    static AcCapabilityCube createEmpty() {
        // The empty cube still holds one row, with fan speed, swing and temperatures all absent.
        new AcCapabilityCube(rows: [AcCapabilityCubeRow.from(null, null, [])])
    }

    public String toString() {
        "${rows}"
    }
}
