/*
 * Composite ExecuteResolver that forwards each phase to every resolver in its list, in list order.
 * All of them get the same context map, so later resolvers see entries that earlier ones put.
 * afterExecute also runs in forward order, not reversed.
 */
package renlanor.spring.concurrent;

import java.util.List;
import java.util.Map;

import renlanor.spring.concurrent.core.ExecuteResolver;

public class ExecuteResolverBundle implements ExecuteResolver {
	
	List<ExecuteResolver> resolvers;
	
	public List<ExecuteResolver> getResolvers() {
		return resolvers;
	}


	public void setResolvers(List<ExecuteResolver> resolvers) {
		this.resolvers = resolvers;
	}


	@Override
	public void prepareExecute(Map<String, Object> context) {
		// The list must be set before any phase runs, and an exception from one resolver stops the
		// loop, so the resolvers after it skip that phase.
		for(ExecuteResolver executeResolver : resolvers) {
			executeResolver.prepareExecute(context);
		}
	}
	

	@Override
	public void beforeExecute(Map<String, Object> context) {
		for(ExecuteResolver executeResolver : resolvers) {
			executeResolver.beforeExecute(context);
		}
	}

	@Override
	public void afterExecute(Map<String, Object> context) {
		for(ExecuteResolver executeResolver : resolvers) {
			executeResolver.afterExecute(context);
		}
	}


	
	


	
}
