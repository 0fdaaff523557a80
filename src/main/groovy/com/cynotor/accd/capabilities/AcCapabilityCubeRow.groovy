/*
 * Builds one capability row from an optional fan speed, an optional swing and a collection of
 * supported temperatures. The temperatures are reduced to a single inclusive range running from
 * their minimum to their maximum.
 */
package com.cynotor.accd.capabilities

import com.google.common.base.Optional
import com.google.common.collect.Sets
import com.cynotor.accd.setting.FanSpeed
import com.cynotor.accd.setting.Swing

import groovy.transform.EqualsAndHashCode
import groovy.util.logging.Slf4j

@EqualsAndHashCode
@Slf4j
class AcCapabilityCubeRow {
    Optional<FanSpeed> fanSpeed
    Optional<Swing> swing
    Optional<IntRange> temperatures

    static AcCapabilityCubeRow from(FanSpeed fanSpeed, Swing swing, Collection<Integer> temperatures) {
        assert temperatures != null

        def tempRange = null
        // No temperatures give no range; a single temperature gives a range of one.
        if (temperatures.isEmpty()) {
            tempRange = Optional.absent()
        } else {
            def min = temperatures.min()
            def max = temperatures.max()
            // Gaps are only logged: for [18, 19, 21] the warning names 20, yet the row still
            // covers 18..21.
            if (!temperatures.containsAll(min..max)) {
                log.warn("cube row for fan speed $fanSpeed and swing $swing is missing temperatures ${Sets.difference((min..max) as Set, temperatures as Set)}")
            }
            tempRange = Optional.of(new IntRange(min, max))
        }
        new AcCapabilityCubeRow(
                fanSpeed: Optional.fromNullable(fanSpeed),
                swing: Optional.fromNullable(swing),
                temperatures: tempRange)
    }

    public String toString() {
        "fan speed: ${fanSpeed.isPresent() ? fanSpeed.get() : "none"}, swing: ${swing.isPresent() ? swing.get() : "none"}, temperatures: ${temperatures.isPresent() ? temperatures.get().from + "-" + temperatures.get().to : "none"}"
    }
}
