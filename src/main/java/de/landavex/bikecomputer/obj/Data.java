/*
 * Plain public fields that Jackson maps to and from data.json.
 */
package de.landavex.bikecomputer.obj;

public class Data {
    public float distance;
    public float maxSpeed;
    public int travelTime;
}
