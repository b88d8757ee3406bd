/*
 * A Tenant with an id and a name, built on TenantAware. Each createInstance returns a new
 * SampleTenant and leaves the one it is called on unchanged.
 */
package renlanor.spring.tenancy;

import renlanor.spring.tenancy.core.Tenant;
import renlanor.spring.tenancy.core.TenantAware;

/** A caller's Tenant, as an application declares it. */
public class SampleTenant extends TenantAware {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Tenant createInstance(String id) {
		// The one-argument form leaves the name null.
		return createInstance(id, null);
	}

	public Tenant createInstance(String id, String name) {
		SampleTenant tenant = new SampleTenant();
		tenant.setId(id);
		tenant.setName(name);
		return tenant;
	}
}
