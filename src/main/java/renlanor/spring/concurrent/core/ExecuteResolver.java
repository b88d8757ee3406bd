/*
 * Hooks run around a task, each given a string-keyed context map.
 */
package renlanor.spring.concurrent.core;

import java.util.Map;

public interface ExecuteResolver {
	void prepareExecute(Map<String, Object> context);
	public void beforeExecute(Map<String, Object> context);
	public void afterExecute(Map<String, Object> context);

}
