/*
 * Converts a whole Celsius value to rounded Fahrenheit: 37 gives 98.6, rounded to 99.
 */
package com.king.cpu.monitor.chart;

public class DigitProcess {

    public static int RoundProcess(int celsius) {
        return Math.round(celsius * 9 / 5f + 32);
    }
}
