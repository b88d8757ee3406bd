/*
 * Source that feeds entities to its floaters: add the floaters first, then start.
 */
package renlanor.data;

public interface FloaterStream<T> {
	public void add(Floater<T> floater);
	public void start();
}
