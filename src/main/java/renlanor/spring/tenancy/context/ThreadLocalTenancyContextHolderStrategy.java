package renlanor.spring.tenancy.context;

/**
 * Keeps one TenancyContext per thread.
 */
final class ThreadLocalTenancyContextHolderStrategy implements TenancyContextHolderStrategy {

	private static final ThreadLocal<TenancyContext> contextHolder = new ThreadLocal<TenancyContext>();

	@Override
	public void clearContext() {
		contextHolder.remove();
	}

	@Override
	public TenancyContext getContext() {
		// a thread that has no context yet gets an empty one
		TenancyContext context = contextHolder.get();
		if (context == null) {
			context = createEmptyContext();
			contextHolder.set(context);
		}
		return context;
	}

	@Override
	public void setContext(TenancyContext context) {
		contextHolder.set(context);
	}

	@Override
	public TenancyContext createEmptyContext() {
		return new TenancyContextImpl();
	}
}
