/*
 * Empty interface with no members, implemented by PolicyHolder as a type tag.
 */
package accountx;

public interface Marker {
}
