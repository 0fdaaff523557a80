/*
 * Describes an air conditioner setting in which a null property leaves that aspect unspecified, as
 * the includes checks report. Static factories build an off setting or a powered-on setting per
 * mode, the with methods return modified copies through a property map, and toString gives a
 * readable summary.
 */
package com.cynotor.accd.setting

import com.cynotor.accd.commands.TemperatureUnit

import groovy.transform.EqualsAndHashCode

/**
 * Equality and hash code cover all six properties, so two separately built settings with identical
 * values compare equal.
 */
@EqualsAndHashCode(includes = ['power', 'mode', 'temperature', 'temperatureUnit', 'fanSpeed', 'swing'])
class AcSetting implements Serializable {
  private static final long serialVersionUID = 1L

  /**
   * An off setting carries only the unit; mode, temperature, fan speed and swing stay null.
   */
  static AcSetting off(TemperatureUnit temperatureUnit) {
    return new AcSetting(power: Power.OFF, temperatureUnit: temperatureUnit)
  }

  static AcSetting cool(Integer temperature, TemperatureUnit temperatureUnit,
                        FanSpeed fanSpeed = null, Swing swing = null) {
    return new AcSetting(power: Power.ON, mode: AcMode.COOL,
        temperature: temperature, temperatureUnit: temperatureUnit, fanSpeed: fanSpeed, swing: swing)
  }

  static AcSetting heat(Integer temperature, TemperatureUnit temperatureUnit,
                        FanSpeed fanSpeed = null, Swing swing = null) {
    return new AcSetting(power: Power.ON, mode: AcMode.HEAT,
        temperature: temperature, temperatureUnit: temperatureUnit, fanSpeed: fanSpeed, swing: swing)
  }

  static AcSetting dry(Integer temperature, TemperatureUnit temperatureUnit,
                       FanSpeed fanSpeed = null, Swing swing = null) {
    return new AcSetting(power: Power.ON, mode: AcMode.DRY,
        temperature: temperature, temperatureUnit: temperatureUnit, fanSpeed: fanSpeed, swing: swing)
  }

  static AcSetting fan(Integer temperature, TemperatureUnit temperatureUnit,
                       FanSpeed fanSpeed = null, Swing swing = null) {
    return new AcSetting(power: Power.ON, mode: AcMode.FAN,
        temperature: temperature, temperatureUnit: temperatureUnit, fanSpeed: fanSpeed, swing: swing)
  }

  static AcSetting auto(Integer temperature, TemperatureUnit temperatureUnit,
                        FanSpeed fanSpeed = null, Swing swing = null) {
    return new AcSetting(power: Power.ON, mode: AcMode.AUTO,
        temperature: temperature, temperatureUnit: temperatureUnit, fanSpeed: fanSpeed, swing: swing)
  }

  Power power
  AcMode mode
  Integer temperature
  TemperatureUnit temperatureUnit
  FanSpeed fanSpeed
  Swing swing

  /**
   * The named-argument construction used by the factories and copy methods relies on this
   * no-argument constructor, then the property setters.
   */
  AcSetting() {}

  boolean includesMode() {
    mode != null
  }

  boolean includesTemperature() {
    temperature != null
  }

  boolean includesFanSpeed() {
    fanSpeed != null
  }

  boolean includesSwing() {
    swing != null
  }

  /**
   * Copies every property through asMap and replaces only the temperature, leaving this instance
   * unchanged; cooling at 22 with newTemperature 24 gives cooling at 24 with the same unit, fan
   * and swing.
   */
  AcSetting withTemperature(Integer newTemperature) {
    new AcSetting(asMap() << [temperature: newTemperature])
  }

  AcSetting withSwing(Swing newSwing) {
    new AcSetting(asMap() << [swing: newSwing])
  }

  /**
   * Keys match the property names, so the map can feed the named-argument constructor directly.
   */
  private Map<String, Object> asMap() {
    [power: power, mode: mode, temperatureUnit: temperatureUnit,
     temperature: temperature, fanSpeed: fanSpeed, swing: swing]
  }

  @Override
  String toString() {
    if (power == Power.OFF) {
      'OFF'
    } else {
      String fanSpeed = includesFanSpeed() ? "${this.fanSpeed}" : 'NOT SET'
      String swing = includesSwing() ? "${this.swing}" : 'NOT SET'
      // Temperature appears only for COOL and HEAT, so cool(22, u) renders as COOL (22 °u), fan:
      // NOT SET, swing: NOT SET, while other modes omit it even when set.
      if (mode in [AcMode.COOL, AcMode.HEAT]) {
        String temp = includesTemperature() ? "${temperature} °${temperatureUnit}" : 'temp NOT SET'
        "${mode} (${temp}), fan: ${fanSpeed}, swing: ${swing}"
      } else {
        "${mode}, fan: ${fanSpeed}, swing: ${swing}"
      }
    }
  }
}
