/*
 * Contract with three report overloads taking nothing, a string, or a string and an int.
 */
package accountx;

public interface Reporter2 {
    void report();

    void report(String str);

    void report(String str, int i);
}
