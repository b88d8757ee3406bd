/*
 * Serializable holder of the current tenant, read and replaced through its accessors.
 */
package renlanor.spring.tenancy.context;

import java.io.Serializable;

import renlanor.spring.tenancy.core.Tenant;

public interface TenancyContext extends Serializable {
	Tenant getTenant();
	void setTenant(Tenant tenant);
}
