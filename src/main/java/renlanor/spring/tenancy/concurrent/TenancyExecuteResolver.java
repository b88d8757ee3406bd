/*
 * Carries the submitting thread's tenant over to the thread that runs the task. prepareExecute
 * stores the current tenant in the context map, and beforeExecute installs a fresh context holding
 * it, or this resolver's defaultTenant when none was stored. afterExecute then clears the holder's
 * context.
 */
package renlanor.spring.tenancy.concurrent;

import java.util.Map;

import renlanor.spring.concurrent.core.ExecuteResolver;
import renlanor.spring.tenancy.context.TenancyContext;
import renlanor.spring.tenancy.context.TenancyContextHolder;
import renlanor.spring.tenancy.core.Tenant;

public class TenancyExecuteResolver implements ExecuteResolver {

	Tenant defaultTenant;

	public Tenant getDefaultTenant() {
		return defaultTenant;
	}

	public void setDefaultTenant(Tenant defaultTenant) {
		this.defaultTenant = defaultTenant;
	}

	/**
	 * Keyed by class name so entries from other resolvers sharing the map cannot collide.
	 */
	private final String NAME = TenancyExecuteResolver.class.getName();

	@Override
	public void prepareExecute(Map<String, Object> context) {
		context.put(NAME, TenancyContextHolder.getContext().getTenant());
	}

	@Override
	public void beforeExecute(Map<String, Object> context) {
		// defaultTenant here is this bean's own field, not TenancyContextHolder's static default.
		Tenant tenant = (Tenant) context.get(NAME);
		if (tenant == null) {
			tenant = getDefaultTenant();
		}
		TenancyContext tenancyContext = TenancyContextHolder.createEmptyContext();
		tenancyContext.setTenant(tenant);
		TenancyContextHolder.setContext(tenancyContext);
	}

	@Override
	public void afterExecute(Map<String, Object> context) {
		// 현재 컨텍스트를 클린함
		TenancyContextHolder.clearContext();
	}

}
