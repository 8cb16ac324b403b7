/*
 * Mutable pair of double coordinates held in public x and y fields.
 */
package beldatro.android.network.coordconvert;

public class DPoint {

    public double x;
    public double y;

}
