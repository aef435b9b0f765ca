/*
 * Supplies a latitude and longitude pair as doubles.
 */
package accountx;

public interface CoordinateSource {

    double getLatitude();

    double getLongitude();

}
