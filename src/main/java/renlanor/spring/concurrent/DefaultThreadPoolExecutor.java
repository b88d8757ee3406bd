/*
 * Runs tasks on a standard pool. When an ExecuteResolver is set, each task is wrapped:
 * prepareExecute fills a new map in the submitting thread, then the worker calls beforeExecute
 * with that map, runs the task, and calls afterExecute. With no resolver, tasks go straight to the
 * pool unchanged.
 */
package renlanor.spring.concurrent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import renlanor.spring.concurrent.core.ExecuteResolver;

/**
 * ThreadPoolExecutor that carries the submitting thread's context into each task
 * through an ExecuteResolver.
 */
public class DefaultThreadPoolExecutor extends ThreadPoolExecutor {

	private ExecuteResolver executeResolver;

	public DefaultThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
	}

	public ExecuteResolver getExecuteResolver() {
		return executeResolver;
	}

	public void setExecuteResolver(ExecuteResolver executeResolver) {
		this.executeResolver = executeResolver;
	}

	@Override
	public void execute(final Runnable command) {
		// The field is read once, so a concurrent setExecuteResolver cannot make the three calls
		// for one task use different resolvers.
		final ExecuteResolver resolver = executeResolver;
		if (resolver == null) {
			super.execute(command);
			return;
		}
		// prepared in the submitting thread, applied in the worker
		final Map<String, Object> context = new HashMap<String, Object>();
		// Each task gets its own map, so tasks never share context.
		resolver.prepareExecute(context);
		super.execute(new Runnable() {
			@Override
			public void run() {
				resolver.beforeExecute(context);
				try {
					command.run();
				} finally {
					resolver.afterExecute(context);
				}
			}
		});
	}
}
