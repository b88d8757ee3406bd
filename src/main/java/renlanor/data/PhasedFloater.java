/*
 * A floater that is also told when a stream begins and when it ends.
 */
package renlanor.data;

public interface PhasedFloater<T> extends Floater<T> {
	public void start();
	public void finish();
}
