/*
 * Spring thread-pool factory bean that builds a DefaultThreadPoolExecutor instead of a plain
 * ThreadPoolExecutor and hands it the configured ExecuteResolver. The resolver must be set before
 * Spring initializes the bean, because createExecutor reads the field only once, when the pool is
 * built. Later setter calls leave that executor unchanged.
 */
package renlanor.spring.concurrent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.springframework.scheduling.concurrent.ThreadPoolExecutorFactoryBean;

import renlanor.spring.concurrent.core.ExecuteResolver;

public class DefaultThreadPoolExecutorFactoryBean extends ThreadPoolExecutorFactoryBean {


	private static final long serialVersionUID = 7225537421497026874L;


	private ExecuteResolver executeResolver;


	public ExecuteResolver getExecuteResolver() {
		return executeResolver;
	}


	public void setExecuteResolver(ExecuteResolver executeResolver) {
		this.executeResolver = executeResolver;
	}


	/**
	 * Spring's ThreadPoolExecutorFactoryBean calls this hook during initialization with its
	 * configured sizes, queue, thread factory and rejection handler. keepAliveSeconds is paired
	 * with TimeUnit.SECONDS, so 60 means one minute.
	 */
	@Override
	protected ThreadPoolExecutor createExecutor(int corePoolSize, int maxPoolSize, int keepAliveSeconds,
			BlockingQueue<Runnable> queue, ThreadFactory threadFactory,
			RejectedExecutionHandler rejectedExecutionHandler) {
		
		
		DefaultThreadPoolExecutor executor = new DefaultThreadPoolExecutor(
				corePoolSize,
				maxPoolSize,
				keepAliveSeconds,
				TimeUnit.SECONDS, 
				queue, 
				threadFactory,
				rejectedExecutionHandler);
		
		executor.setExecuteResolver(executeResolver);
		
		return executor;
	}

		
}
