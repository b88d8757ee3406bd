/*
 * Callback that receives the entities of a stream, one call per entity.
 */
package renlanor.data;

public interface Floater<T> {
	public void progress(T entity);
}
