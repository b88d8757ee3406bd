package renlanor.spring.tenancy.web.provider;

import renlanor.spring.tenancy.core.Tenant;
import renlanor.spring.tenancy.core.provider.TenantProvider;

/**
 * Default Tenant provider
 * @see Tenant
 */
public class DefaultTenantProvider implements TenantProvider {

    // empty tenant
    Tenant defaultTenant;

    /**
     * @return the defaultTenant
     */
    public Tenant getDefaultTenant() {
        return defaultTenant;
    }

    /**
     * @param defaultTenant the defaultTenant to set
     */
    public void setDefaultTenant(Tenant defaultTenant) {
        this.defaultTenant = defaultTenant;
    }

    /* (non-Javadoc)
     * @see renlanor.spring.tenancy.core.provider.TenantProvider#findTenant()
     */
    @Override
    public Tenant findTenant(Object tenantIdentity) {
        // No lookup: any non-null identity yields a tenant built from its string form, so this
        // provider never rejects a key. A null identity or unset defaultTenant throws.
        String key = tenantIdentity.toString();
        Tenant tenant = defaultTenant.createInstance(key);
        return tenant;
    }
}
