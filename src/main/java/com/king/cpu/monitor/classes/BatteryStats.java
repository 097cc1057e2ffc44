/*
 * Holds the latest battery voltage and temperature in one shared object, in the units
 * TemperatureService writes them (volts and degrees Celsius).
 */
package com.king.cpu.monitor.classes;

public class BatteryStats {

    private static BatteryStats instance;
    private double voltage;
    private double temp;

    public static BatteryStats getInstance() {
        // Created on first use; both values read 0.0 until a setter runs.
        if (instance == null) {
            instance = new BatteryStats();
        }
        return instance;
    }

    public double getVoltage() {
        return voltage;
    }

    public void setVoltage(double voltage) {
        this.voltage = voltage;
    }

    public double getTemp() {
        return temp;
    }

    public void setTemp(double temp) {
        this.temp = temp;
    }
}
