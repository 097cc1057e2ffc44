/*
 * Reads a CPU temperature from the first of several sysfs files that yields a value, scales
 * millidegree readings down to degrees, and hands the result to a callback before returning. The
 * path list is a public static array that callers may replace, which the tests do to point it at
 * temporary files.
 */
package com.king.cpu.monitor.tempreader;

import java.io.FileNotFoundException;

public class CpuTempReader {

    /**
     * Tried in this order, so an earlier path that gives a value always wins over later ones.
     */
    public static String[] CPU_TEMP_FILE_PATHS = {
            "/sys/devices/system/cpu/cpu0/cpufreq/cpu_temp",
            "/sys/class/thermal/thermal_zone0/temp",
            "/sys/class/thermal/thermal_zone1/temp",
            "/sys/devices/virtual/thermal/thermal_zone0/temp",
            "/sys/class/hwmon/hwmon0/device/temp1_input"
    };

    public interface TemperatureResultCallback {
        void callbackResult(ResultCpuTemperature result);
    }

    public static class ResultCpuTemperature {
        private Double temperature;

        ResultCpuTemperature(Double temperature) {
            this.temperature = temperature;
        }

        public Double getTemperature() {
            return temperature;
        }
    }

    public static void getCPUTemp(TemperatureResultCallback callback) {
        Double temperature = null;
        for (String path : CPU_TEMP_FILE_PATHS) {
            try {
                temperature = OneLineReader.getValue(path);
            } catch (FileNotFoundException e) {
                continue;
            }
            // A file that opens but gives no value does not end the search; only a non-null value
            // does.
            if (temperature != null)
                break;
        }
        // Most kernels give millidegrees
        if (temperature != null && temperature > 1000)
            temperature = temperature / 1000;
        // Example: 45000 became 45.0, while 42 stays 42 because only values above 1000 are scaled;
        // when no path gave a value the callback still runs, with null.
        callback.callbackResult(new ResultCpuTemperature(temperature));
    }
}
