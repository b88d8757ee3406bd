/*
 * Static entry point for the tenant context that delegates every context call to one replaceable
 * strategy, ThreadLocalTenancyContextHolderStrategy unless setStrategy installs another. It also
 * keeps a process-wide default tenant, null until a caller such as TenantAware sets it.
 */
package renlanor.spring.tenancy.context;

import renlanor.spring.tenancy.core.Tenant;

public class TenancyContextHolder {
	
	private static TenancyContextHolderStrategy strategy = new ThreadLocalTenancyContextHolderStrategy();
	
	private static Tenant defaultTenant = null;
	
    public static void clearContext() {
        strategy.clearContext();
    }
    
    public static TenancyContext getContext() {
        return strategy.getContext();
    }
    
    public static void setContext(TenancyContext context) {
        strategy.setContext(context);
    }
    
    public static TenancyContext createEmptyContext() {
        return strategy.createEmptyContext();
    }
    
    public static TenancyContextHolderStrategy getStrategy() {
		return strategy;
	}

	/**
	 * Rejecting null keeps the delegating methods from dereferencing a missing strategy. Swapping
	 * affects all callers at once, and contexts stored by the old strategy are no longer reachable
	 * through this class.
	 */
	public static void setStrategy(TenancyContextHolderStrategy strategy) {
		if(strategy==null) throw new IllegalArgumentException();
		TenancyContextHolder.strategy = strategy;
	}

	public static Tenant getDefaultTenant() {
		return defaultTenant;
	}
	
	public static void setDefaultTenant(Tenant defaultTenant) {
		TenancyContextHolder.defaultTenant = defaultTenant;
	}

}
