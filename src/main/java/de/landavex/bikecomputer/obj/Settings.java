/*
 * Plain mutable bean with three settings and their getters and setters. Setters store any value
 * without a range or null check, so empty or negative values pass through unchanged.
 */
package de.landavex.bikecomputer.obj;

/**
 * JSON-mapped settings; a new instance holds the defaults used when settings.json is missing.
 */
public class Settings {
    /**
     * The tests read "km/h" and "mph" here, seconds in minimalViewSeconds and minutes in
     * backgroundMinutes.
     */
    private String metric = "km/h";
    private int minimalViewSeconds = 30;
    private int backgroundMinutes = 10;

    public String getMetric() {
        return metric;
    }

    public void setMetric(String metric) {
        this.metric = metric;
    }

    public int getMinimalViewSeconds() {
        return minimalViewSeconds;
    }

    public void setMinimalViewSeconds(int minimalViewSeconds) {
        this.minimalViewSeconds = minimalViewSeconds;
    }

    public int getBackgroundMinutes() {
        return backgroundMinutes;
    }

    public void setBackgroundMinutes(int backgroundMinutes) {
        this.backgroundMinutes = backgroundMinutes;
    }
}
