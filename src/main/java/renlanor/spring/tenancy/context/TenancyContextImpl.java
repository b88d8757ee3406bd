package renlanor.spring.tenancy.context;

import renlanor.spring.tenancy.core.Tenant;

/**
 * Basic TenancyContext: holds the tenant of the current thread.
 */
public class TenancyContextImpl implements TenancyContext {

	private static final long serialVersionUID = -2925381604640235137L;

	private Tenant tenant;

	@Override
	public Tenant getTenant() {
		return tenant;
	}

	@Override
	public void setTenant(Tenant tenant) {
		this.tenant = tenant;
	}
}
